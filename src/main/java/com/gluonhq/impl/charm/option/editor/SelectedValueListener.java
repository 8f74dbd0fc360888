/*
 * Copies values written to an EnumEditor's selectedValue property into the combo box selection,
 * through the editor's setValue.
 */
package com.gluonhq.impl.charm.option.editor;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class SelectedValueListener implements ChangeListener {

  private final EnumEditor editor;

  private SelectedValueListener(EnumEditor editor) {
    this.editor = editor;
  }

  @Override
  public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
    // Selects the new value in the combo. A value not among the items leaves the list selection
    // unchanged.
    editor.setValue(newValue);
  }

  public static ChangeListener create(EnumEditor editor) {
    return new SelectedValueListener(editor);
  }
}
