/*
 * Edits a numeric option in a TextField. The option value's runtime class picks the number type. A
 * DecimalFormat is set up from it, along with a TextFormatter filter: IntegerFormatFilter for
 * whole-number types and DecimalFormatFilter otherwise. Typed text flows through the filter into
 * numberValue. Changes to numberValue flow back into the text through NumberValueListener, unless
 * updatingText says they came from typing.
 */
package com.gluonhq.impl.charm.option.editor;

import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditorBase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextInputControl;

final class NumberEditor extends OptionEditorBase<Number, TextField> {

  /**
   * The same option as the first constructor argument, kept untyped so its current value can be
   * read.
   */
  private Option<?> option;

  ObjectProperty<Number> numberValue;

  Class<? extends Number> numberType;

  DecimalFormat decimalFormat;

  /**
   * True only while a filter is writing a parsed value, so NumberValueListener leaves the text
   * alone.
   */
  boolean updatingText;

  NumberEditor(Option<Number> option, TextField editor, Option<?> optionObj) {
    super(option, editor);
    this.option = optionObj;
    // The type comes from the current value, e.g. an option holding 5 gives Integer.class. The
    // factory passes no option with a null value.
    numberType = ((Number) this.option.valueProperty().getValue()).getClass();

    updatingText = false;

    // select text whenever the text field is focused
    final TextInputControl t = getEditor();
    t.focusedProperty().addListener(FocusedListener.create(t));

    // A default-locale number format. The filters and display share this one instance.
    decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
    // Big types are parsed as BigDecimal, so they keep every digit.
    decimalFormat.setParseBigDecimal(numberType == BigInteger.class || numberType == BigDecimal.class);

    if (numberType == byte.class || numberType == Byte.class || 
            numberType == short.class || numberType == Short.class ||
            numberType == int.class || numberType == Integer.class ||
            numberType == long.class || numberType ==  Long.class ||
            numberType == BigInteger.class) {

      // Whole numbers show no fraction digits, no grouping and no decimal separator.
      decimalFormat.setParseIntegerOnly(true);
      decimalFormat.setMaximumFractionDigits(0);
      decimalFormat.setGroupingUsed(false);
      decimalFormat.setDecimalSeparatorAlwaysShown(false);

      // Whole-number types get an integer-only filter, which keeps the value's type.
      getEditor().setTextFormatter(new TextFormatter<>(IntegerFormatFilter.create(this)));
    } else {
      // Fractional types keep the format's default fraction digits. Only grouping is switched off.
      decimalFormat.setGroupingUsed(false);

      getEditor().setTextFormatter(new TextFormatter<>(DecimalFormatFilter.create(this)));
    }
    // The value was bound before the format existed, so it is shown now.
    display(numberValue.get());
  }

  /**
   * Formats the value with the shared DecimalFormat and sets it as the field's text.
   */
  final void display(Number value) {
    getEditor().setText(decimalFormat.format(value));
  }

  @Override
  public Number getValue() {
    // Returns the property's number, which is last set by a filter parse or from outside. It is
    // not re-read from the text.
    return numberValue.get();
  }

  @Override
  public void setValue(Number value) {
    display(value);
  }

  @Override
  public Property valueProperty() {
    // Created lazily on first call. NumberValueListener writes later changes into the text.
    if (numberValue == null) {
      numberValue = new SimpleObjectProperty<>();

      numberValue.addListener(NumberValueListener.create(this));
    }

    return numberValue;
  }

}
