/*
 * Builds an OptionEditor for an option, chosen from the runtime class of its current value. An
 * option with its own editor factory uses it instead. Otherwise a fixed chain maps String,
 * numeric, boolean, LocalDate, Color or Paint, and enum values to the matching editor, each with a
 * new control. Values with no matching type are reported on standard error, and no editor is
 * returned.
 */
package com.gluonhq.impl.charm.option.editor;

import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.util.Callback;

public final class OptionEditorFactory<T> implements Callback<Option<T>, OptionEditor<T>> {

  /**
   * The exact classes that NumberEditor handles. Only these, not other Number subclasses, match.
   */
  private static final Class<?>[] numericTypes = {
          byte.class, Byte.class, short.class, Short.class,
          int.class, Integer.class, long.class, Long.class,
          float.class, Float.class, double.class, Double.class,
          BigInteger.class, BigDecimal.class,
  };

  /**
   * Compares by identity, so a subclass does not match. A null class gives false.
   */
  private static boolean isNumericType(Class<?> c) {
    if (c == null) {
      return false;
    }

    for (Class<?> i : numericTypes) {
      if (c == i) {
        return true;
      }
    }

    return false;
  }

  @Override
  public OptionEditor<T> call(Option<T> option) {
    // A null value has no class to choose by, so no editor is built, even when the option has its
    // own factory.
    if (option.valueProperty().getValue() == null) {
      return null;
    }

    // The exact runtime class, e.g. a value of 2.5 gives Double.class.
    final Class<?> valueType = option.valueProperty().getValue().getClass();

    // An editor factory supplied on the option overrides the built-in choice for every type.
    if (option.editorFactoryProperty().isPresent()) {
      return option.editorFactoryProperty().get().apply(option);
    }

    if (valueType == String.class) {
      return (OptionEditor<T>) new TextFieldEditor((Option<String>) option, new TextField());
    } else if (isNumericType(valueType)) {
      // The option is passed twice: once typed as a number option for the base class, and once
      // untyped so NumberEditor can read its value's class.
      return (OptionEditor<T>) new NumberEditor((Option<Number>) option, new TextField(), option);
    } else if (valueType == boolean.class || valueType == Boolean.class) {
      return (OptionEditor<T>) new SwitchEditor((Option<Boolean>) option, new ToggleButton());
    } else if (valueType == LocalDate.class) {
      return (OptionEditor<T>) new DateEditor((Option<LocalDate>) option, new DatePicker());
    } else if (valueType == Color.class || valueType == Paint.class) {
      return (OptionEditor<T>) new ColorEditor((Option<Color>) option, new ColorPicker());
    } else if (option.valueProperty().getValue() instanceof Enum) {
      // Enum constants come from the declaring enum, also for a constant with a body.
      final List<?> items = Arrays.asList(((Enum<?>) option.valueProperty().getValue()).getDeclaringClass().getEnumConstants());
      return (OptionEditor<T>) new EnumEditor((Option<Object>) option, new ComboBox<>(), items);
    }

    // Unmatched types print the type and caption to standard error, and the caller gets null.
    System.err.println("type " + valueType + ": No editor found for " + option.getCaption());
    return null;
  }
}
