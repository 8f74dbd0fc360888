/*
 * Edits a String option with a TextField. The field's text property is the value, and all text is
 * selected whenever the field gains focus.
 */
package com.gluonhq.impl.charm.option.editor;

import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditorBase;

import javafx.beans.property.Property;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;

final class TextFieldEditor extends OptionEditorBase<String, TextField> {

  TextFieldEditor(Option<String> option, TextField editor) {
    super(option, editor);

    // select text whenever the text field is focused
    final TextInputControl t = getEditor();
    // FocusedListener selects all text on focus, so typing replaces the old value.
    t.focusedProperty().addListener(FocusedListener.create(t));
  }

  @Override
  public void setValue(String value) {
    getEditor().setText(value);
  }

  @Override
  public Property<String> valueProperty() {
    // The text property is the value itself, so each edit to the text is a value change with no
    // parsing step.
    return getEditor().textProperty();
  }
}
