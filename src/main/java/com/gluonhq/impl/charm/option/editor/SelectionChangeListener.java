/*
 * Copies the combo box's selected item into the owning EnumEditor's selectedValue property, so the
 * user's choice becomes the editor's value.
 */
package com.gluonhq.impl.charm.option.editor;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class SelectionChangeListener implements ChangeListener {

  private final EnumEditor editor;

  private SelectionChangeListener(EnumEditor editor) {
    this.editor = editor;
  }

  @Override
  public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
    // selectedValue already exists here, because valueProperty creates it before registering this
    // listener.
    editor.selectedValue.set(newValue);
  }

  public static ChangeListener create(EnumEditor editor) {
    return new SelectionChangeListener(editor);
  }
}
