/*
 * Filters the text of a NumberEditor holding a Float, Double or BigDecimal. Each proposed text is
 * parsed with the editor's shared DecimalFormat. A text that parses in full is passed on, and its
 * number is written into the editor's numberValue property. Any other text is refused.
 */
package com.gluonhq.impl.charm.option.editor;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.function.UnaryOperator;

import javafx.scene.control.TextFormatter;

final class DecimalFormatFilter implements UnaryOperator<TextFormatter.Change> {

  private final NumberEditor editor;

  private DecimalFormatFilter(NumberEditor editor) {
    this.editor = editor;
  }

  @Override
  public TextFormatter.Change apply(TextFormatter.Change c) {
    // Empty text is let through without touching numberValue, so the field can be cleared while
    // the number keeps its last value.
    if (c.getControlNewText().isEmpty()) {
      return c;
    }

    ParsePosition parsePosition = new ParsePosition(0);
    // The text is upper-cased in the root locale, so the result does not depend on the default
    // locale's case rules.
    Object object = editor.decimalFormat.parse(c.getControlNewText().toUpperCase(Locale.ROOT),
            parsePosition);

    Number number;

    // A null result, or a parse that stops early, refuses the change. For "12a" the index stops at
    // 2, which is less than 3, so the filter returns null and the edit is dropped.
    if (object == null || parsePosition.getIndex() < c.getControlNewText().length()) {
      return null;
    } else {
      number = (Number) object;
      editor.updatingText = true;

      // Float values stay float and BigDecimal keeps the parsed BigDecimal (the format is set to
      // produce one). Every other type, in practice Double, is stored as a double.
      if (editor.numberType == Float.class) {
        editor.numberValue.setValue(number.floatValue());
      } else if (editor.numberType == BigDecimal.class) {
        editor.numberValue.setValue(number);
      } else {
        editor.numberValue.setValue(number.doubleValue());
      }
      editor.updatingText = false;
    }

    return c;
  }

  public static UnaryOperator<TextFormatter.Change> create(NumberEditor editor) {
    return new DecimalFormatFilter(editor);
  }
}
