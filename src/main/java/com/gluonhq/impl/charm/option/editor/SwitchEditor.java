/*
 * Edits a Boolean option with a ToggleButton marked with the "switch" style class. The button's
 * selected state is the value.
 */
package com.gluonhq.impl.charm.option.editor;

import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditorBase;

import javafx.beans.property.Property;
import javafx.scene.control.ToggleButton;

final class SwitchEditor extends OptionEditorBase<Boolean, ToggleButton> {

  SwitchEditor(Option<Boolean> option, ToggleButton editor) {
    super(option, editor);

    // The style class lets stylesheet rules for "switch" apply to this button.
    getEditor().getStyleClass().add("switch");
  }

  @Override
  public void setValue(Boolean value) {
    // A null value would be unboxed here, so only non-null Booleans are accepted.
    getEditor().setSelected(value);
  }

  @Override
  public Property<Boolean> valueProperty() {
    // The selected property is the value, so each toggle is a value change.
    return getEditor().selectedProperty();
  }

}
