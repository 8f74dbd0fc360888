/*
 * Copies changes of a NumberEditor's numberValue into its text field through display, but only for
 * changes that did not come from the field's own typing.
 */
package com.gluonhq.impl.charm.option.editor;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class NumberValueListener implements ChangeListener<Number> {

  private final NumberEditor editor;

  private NumberValueListener(NumberEditor editor) {
    this.editor = editor;
  }

  @Override
  public void changed(ObservableValue<? extends Number> observableValue, Number oldValue,
                      Number newValue) {
      // A null value is never shown. A null format means the value changed before the constructor
      // built the format. updatingText means the value was just parsed from the text.
      if (newValue != null && editor.decimalFormat != null  && !editor.updatingText)  {
          editor.display(newValue);
      }
  }

  public static ChangeListener<Number> create(NumberEditor editor) {
    return new NumberValueListener(editor);
  }
}
