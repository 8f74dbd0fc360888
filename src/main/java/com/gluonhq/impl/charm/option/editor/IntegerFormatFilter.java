/*
 * Filters the text of a NumberEditor holding Byte, Short, Integer, Long or BigInteger values. Each
 * proposed text is parsed with the editor's integer-only DecimalFormat. A parsed value that fits
 * the option's type is written into numberValue, with the same boxed type.
 */
package com.gluonhq.impl.charm.option.editor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.util.function.UnaryOperator;

import javafx.scene.control.TextFormatter;

final class IntegerFormatFilter implements UnaryOperator<TextFormatter.Change> {

  private final NumberEditor editor;

  private IntegerFormatFilter(NumberEditor editor) {
    this.editor = editor;
  }

  @Override
  public TextFormatter.Change apply(TextFormatter.Change c) {
    // Empty text passes without changing numberValue, so the field can be cleared.
    if (c.getControlNewText().isEmpty()) {
      return c;
    }

    ParsePosition parsePosition = new ParsePosition(0);
    Object object = editor.decimalFormat.parse(c.getControlNewText(), parsePosition);

    Number number;

    // A null result or a partial parse refuses the edit. With parseIntegerOnly, "1.5" stops at
    // index 1, so it is rejected.
    if (object == null || parsePosition.getIndex() < c.getControlNewText().length()) {
      return null;
    } else {
      number = (Number) object;
      // Past the long range the format gives a Double, and past the option type's range the value
      // would wrap, e.g. 3000000000 to -1294967296 for an Integer: both are refused.
      if (editor.numberType != BigInteger.class && (!(number instanceof Long)
              || editor.numberType != Long.class && number.longValue() != (editor.numberType == Short.class
                  ? number.shortValue() : editor.numberType == Byte.class ? number.byteValue() : number.intValue()))) {
        return null;
      }
      // The flag stops NumberValueListener from rewriting the text while the user is typing.
      editor.updatingText = true;

      if (editor.numberType == long.class || editor.numberType == Long.class) {
        editor.numberValue.setValue(number.longValue());
      } else if (editor.numberType == Short.class) {
        editor.numberValue.setValue(number.shortValue());
      } else if (editor.numberType == Byte.class) {
        editor.numberValue.setValue(number.byteValue());
      } else if (editor.numberType == BigInteger.class) {
        // For BigInteger the format is set to parse BigDecimal, and integer-only parsing leaves no
        // fraction, so toBigInteger keeps every digit.
        editor.numberValue.setValue(((BigDecimal) number).toBigInteger());
      } else {
        editor.numberValue.setValue(number.intValue());
      }
      // Clearing the flag lets later outside changes to numberValue redraw the text again.
      editor.updatingText = false;
    }

    return c;
  }

  public static UnaryOperator<TextFormatter.Change> create(NumberEditor editor) {
    return new IntegerFormatFilter(editor);
  }
}
