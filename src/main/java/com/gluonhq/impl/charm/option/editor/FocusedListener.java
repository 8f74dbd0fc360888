/*
 * Selects all of a text control's text whenever it gains focus. TextFieldEditor and NumberEditor
 * attach it to their field's focused property.
 */
package com.gluonhq.impl.charm.option.editor;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.application.Platform;
import javafx.scene.control.TextInputControl;

final class FocusedListener implements ChangeListener<Boolean> {

  private final TextInputControl control;

  private FocusedListener(TextInputControl control) {
    this.control = control;
  }

  @Override
  public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldFocus, Boolean isNowFocused) {
    // Losing focus (false) does nothing.
    if (isNowFocused) {
      // The selection is deferred to a later turn of the FX thread, after the current focus change
      // has been processed.
      Platform.runLater(SelectAllTask.create(control));
    }
  }

  public static ChangeListener<Boolean> create(TextInputControl t) {
    return new FocusedListener(t);
  }
}
