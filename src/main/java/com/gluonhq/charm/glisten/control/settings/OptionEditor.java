package com.gluonhq.charm.glisten.control.settings;

import javafx.beans.property.Property;
import javafx.scene.Node;

/**
 * Edits the value of an {@link Option} through a node.
 */
public interface OptionEditor<T> {

  Node getEditor();

  /**
   * OptionEditorBase binds this both ways to the option's value.
   */
  Property<T> valueProperty();

  T getValue();

  void setValue(T value);
}
