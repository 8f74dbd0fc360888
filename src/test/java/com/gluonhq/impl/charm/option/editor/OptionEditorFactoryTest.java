/*
 * Checks which editor OptionEditorFactory builds from the type of an option's current value: a
 * text field for String, a number field for numeric types, a switch toggle for Boolean, date and
 * color pickers, and a combo box of all constants for an enum. Each test builds the editor on the
 * FX thread, then changes the control and the option's value property in turn to check that the
 * binding works both ways. The number tests type through replaceText so that the field's filter
 * applies, and they take the decimal separator from the default locale so the inputs hold in any
 * locale.
 */
package com.gluonhq.impl.charm.option.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.paint.Color;
import org.junit.jupiter.api.Test;

class OptionEditorFactoryTest {

    /**
     * LARGE has a body, so its runtime class is an anonymous subclass of Size rather than Size
     * itself, and its toString differs from its name.
     */
    enum Size { SMALL, LARGE { @Override public String toString() { return "large"; } } }

    private static <T> Option<T> option(T value) {
        // The two-argument constructor gives an option with no editor factory of its own.
        return new Option<>("caption", new SimpleObjectProperty<>(value));
    }

    private static <T> OptionEditor<T> editor(Option<T> option) {
        return FxTestSupport.call(() -> new OptionEditorFactory<T>().call(option));
    }

    /** Types text into a number editor's field; returns the field's text afterwards. */
    private static String type(OptionEditor<?> editor, String text) {
        return FxTestSupport.call(() -> {
            TextField field = (TextField) editor.getEditor();
            // Replaces the whole text as one edit, so a refused edit leaves the old text: typing
            // "5a" over "5" leaves "5".
            field.replaceText(0, field.getLength(), text);
            return field.getText();
        });
    }

    @Test
    void textFieldEditsAString() {
        Option<String> option = option("one");
        OptionEditor<String> editor = editor(option);
        TextField field = (TextField) editor.getEditor();
        assertEquals("one", field.getText());
        FxTestSupport.run(() -> field.setText("two"));
        // A field edit reaches the option value immediately, with no commit step.
        assertEquals("two", option.valueProperty().getValue());
        FxTestSupport.run(() -> option.valueProperty().setValue("three"));
        assertEquals("three", field.getText());
    }

    @Test
    void numberFieldEditsAnInteger() {
        Option<Integer> option = option(42);
        OptionEditor<Integer> editor = editor(option);
        assertEquals("42", ((TextField) editor.getEditor()).getText());
        type(editor, "7");
        // The value must come back as an Integer, since assertEquals boxes 7 as Integer and
        // compares by equals.
        assertEquals(7, option.valueProperty().getValue());
        FxTestSupport.run(() -> option.valueProperty().setValue(99));
        assertEquals("99", ((TextField) editor.getEditor()).getText());
    }

    @Test
    void switchEditsABoolean() {
        Option<Boolean> option = option(false);
        ToggleButton toggle = (ToggleButton) editor(option).getEditor();
        // A Boolean gets a ToggleButton with the switch style class rather than a CheckBox.
        assertEquals(true, toggle.getStyleClass().contains("switch"));
        FxTestSupport.run(toggle::fire);
        assertEquals(true, option.valueProperty().getValue());
        FxTestSupport.run(() -> option.valueProperty().setValue(false));
        assertEquals(false, toggle.isSelected());
    }

    @Test
    void datePickerEditsADate() {
        Option<LocalDate> option = option(LocalDate.of(2020, 1, 2));
        DatePicker picker = (DatePicker) editor(option).getEditor();
        assertEquals(LocalDate.of(2020, 1, 2), picker.getValue());
        FxTestSupport.run(() -> picker.setValue(LocalDate.of(2021, 3, 4)));
        assertEquals(LocalDate.of(2021, 3, 4), option.valueProperty().getValue());
    }

    @Test
    void colorPickerEditsAColor() {
        Option<Color> option = option(Color.RED);
        ColorPicker picker = (ColorPicker) editor(option).getEditor();
        assertEquals(Color.RED, picker.getValue());
        FxTestSupport.run(() -> picker.setValue(Color.BLUE));
        assertEquals(Color.BLUE, option.valueProperty().getValue());
    }

    @Test
    void comboBoxEditsAnEnumAlsoForAConstantWithABody() {
        Option<Size> option = option(Size.LARGE);
        ComboBox<?> combo = (ComboBox<?>) editor(option).getEditor();
        // The items are all constants in declaration order, even though the value's class is the
        // anonymous subclass.
        assertEquals(java.util.List.of(Size.SMALL, Size.LARGE), combo.getItems());
        assertEquals(Size.LARGE, combo.getValue());
        FxTestSupport.run(() -> combo.getSelectionModel().select(0));
        assertEquals(Size.SMALL, option.valueProperty().getValue());
        FxTestSupport.run(() -> option.valueProperty().setValue(Size.LARGE));
        assertEquals(Size.LARGE, combo.getSelectionModel().getSelectedItem());
    }

    @Test
    void ownEditorFactoryWinsAndOtherTypesGetNone() {
        // This TextFieldEditor wraps a different option; only its identity is checked.
        OptionEditor<String> own = new TextFieldEditor(option("x"), new TextField());
        Option<String> option = new Option<>("caption", new SimpleObjectProperty<>("a"), o -> own);
        // A factory given on the option takes precedence over the choice by value type.
        assertSame(own, editor(option));
        // Object has no matching editor and a null value has no type to choose by, so both give
        // null.
        assertNull(editor(option(new Object())));
        assertNull(editor(option(null)));
    }

    @Test
    void integerFilterRefusesLettersDecimalsAndValuesBeyondTheTypesRange() {
        // The separator from the default locale, e.g. '.' or ','.
        char sep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        Option<Integer> option = option(5);
        OptionEditor<Integer> editor = editor(option);
        assertEquals("5", type(editor, "5a"));
        assertEquals("5", type(editor, "1" + sep + "5"));
        // 3000000000 is above Integer.MAX_VALUE of 2147483647, so the edit is refused.
        assertEquals("5", type(editor, "3000000000"));
        assertEquals(5, option.valueProperty().getValue());
        Option<Byte> byteOption = option((byte) 1);
        // 300 is above Byte.MAX_VALUE of 127.
        assertEquals("1", type(editor(byteOption), "300"));
        assertEquals(Byte.valueOf((byte) 1), byteOption.valueProperty().getValue());
        Option<Long> longOption = option(1L);
        // This 20-digit number is above Long.MAX_VALUE of about 9.22e18.
        assertEquals("1", type(editor(longOption), "99999999999999999999"));
        assertEquals(1L, longOption.valueProperty().getValue());
    }

    @Test
    void decimalFilterRefusesLettersAndTakesDecimals() {
        char sep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        Option<Double> option = option(1.0);
        OptionEditor<Double> editor = editor(option);
        // The refused edit leaves the text as the factory formatted 1.0, which is "1".
        assertEquals("1", type(editor, "x"));
        type(editor, "2" + sep + "5");
        assertEquals(2.5, option.valueProperty().getValue());
    }

    @Test
    void numberFiltersKeepTheValueType() {
        char sep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        Option<Short> shortOption = option((short) 1);
        type(editor(shortOption), "12");
        // Each value must come back in the option's own class; a Short 12 is not equal to an
        // Integer 12.
        assertEquals(Short.valueOf((short) 12), shortOption.valueProperty().getValue());
        Option<Byte> byteOption = option((byte) 1);
        type(editor(byteOption), "3");
        assertEquals(Byte.valueOf((byte) 3), byteOption.valueProperty().getValue());
        Option<BigInteger> bigOption = option(BigInteger.ONE);
        type(editor(bigOption), "123456789012345678901234567890");
        // 30 digits are beyond the range of long, so this checks that BigInteger takes values a
        // long cannot hold.
        assertEquals(new BigInteger("123456789012345678901234567890"), bigOption.valueProperty().getValue());
        Option<Float> floatOption = option(1f);
        type(editor(floatOption), "0" + sep + "5");
        assertEquals(Float.valueOf(0.5f), floatOption.valueProperty().getValue());
        Option<BigDecimal> decimalOption = option(BigDecimal.ONE);
        type(editor(decimalOption), "0" + sep + "125");
        // BigDecimal.equals also compares scale, so the text must parse to 0.125 with a scale of
        // 3.
        assertEquals(new BigDecimal("0.125"), decimalOption.valueProperty().getValue());
    }
}
