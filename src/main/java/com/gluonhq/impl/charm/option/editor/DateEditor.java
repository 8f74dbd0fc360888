/*
 * Edits a LocalDate option with a DatePicker: setValue writes into the picker, and valueProperty
 * returns the picker's own value property, so the editor keeps no value of its own.
 */
package com.gluonhq.impl.charm.option.editor;

import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditorBase;

import java.time.LocalDate;

import javafx.beans.property.Property;
import javafx.scene.control.DatePicker;

final class DateEditor extends OptionEditorBase<LocalDate, DatePicker> {

  DateEditor(Option<LocalDate> option, DatePicker editor) {
    super(option, editor);
  }

  @Override
  public void setValue(LocalDate value) {
    getEditor().setValue(value);
  }

  @Override
  public Property<LocalDate> valueProperty() {
    // The picker's property is the editor's value, so a date the user picks is the new value with
    // no copying step.
    return getEditor().valueProperty();
  }

}
