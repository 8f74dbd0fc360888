package com.gluonhq.charm.glisten.control.settings;

import javafx.scene.Node;

/**
 * Holds the editor node and binds the editor's value to the option's value both ways, so an edit
 * reaches the option and a change of the option shows in the editor. The binding is made here,
 * while the subclass's own fields are not set yet: its valueProperty must not need them.
 */
public abstract class OptionEditorBase<T, E extends Node> implements OptionEditor<T> {

  private final E editor;

  public OptionEditorBase(Option<T> option, E editor) {
    this.editor = editor;
    // On binding, the editor's property takes the option's current value; after that, a change to
    // either one is copied to the other.
    valueProperty().bindBidirectional(option.valueProperty());
  }

  @Override
  public E getEditor() {
    return editor;
  }

  @Override
  public T getValue() {
    return valueProperty().getValue();
  }
}
