/*
 * Edits a Color option with a ColorPicker: setValue writes into the picker, and valueProperty
 * returns the picker's own value property, so the editor keeps no value of its own.
 */
package com.gluonhq.impl.charm.option.editor;

import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditorBase;

import javafx.beans.property.Property;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;

final class ColorEditor extends OptionEditorBase<Color, ColorPicker> {

  ColorEditor(Option<Color> option, ColorPicker editor) {
    super(option, editor);
  }

  @Override
  public void setValue(Color value) {
    getEditor().setValue(value);
  }

  @Override
  public Property<Color> valueProperty() {
    // The picker's property is the editor's value, so a colour the user picks is the new value
    // with no copying step.
    return getEditor().valueProperty();
  }

}
