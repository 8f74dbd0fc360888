/*
 * Edits an enum-like option with a non-editable ComboBox that lists the given items. valueProperty
 * lazily creates selectedValue and wires two listeners. SelectionChangeListener copies the combo's
 * selection into selectedValue, and SelectedValueListener selects any value written to
 * selectedValue.
 */
package com.gluonhq.impl.charm.option.editor;

import com.gluonhq.charm.glisten.control.settings.Option;
import com.gluonhq.charm.glisten.control.settings.OptionEditorBase;

import java.util.Collection;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;

final class EnumEditor extends OptionEditorBase<Object, ComboBox> {

  /**
   * Stays null until valueProperty is first called. SelectionChangeListener writes to it.
   */
  ObjectProperty selectedValue;

  private Collection<?> items;

  EnumEditor(Option<Object> option, ComboBox editor, Collection<?> items) {
    super(option, editor);
    this.items = items;

    // The combo gets its own observable copy of the items, so later changes to the passed
    // collection do not show in the list.
    getEditor().setItems(FXCollections.observableArrayList(items));
    getEditor().setEditable(false);
  }

  @Override
  public void setValue(Object value) {
    getEditor().getSelectionModel().select(value);
  }

  @Override
  public Property valueProperty() {
    // The listeners are wired only once. The round trip ends because selecting the item that is
    // already selected raises no further change.
    if (selectedValue == null) {
      selectedValue = new SimpleObjectProperty<>();

      getEditor().getSelectionModel().selectedItemProperty().addListener(SelectionChangeListener.create(this));
      selectedValue.addListener(SelectedValueListener.create(this));
    }

    return selectedValue;
  }

}
