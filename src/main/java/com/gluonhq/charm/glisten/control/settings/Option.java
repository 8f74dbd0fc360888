package com.gluonhq.charm.glisten.control.settings;

import java.util.Optional;
import java.util.function.Function;

import javafx.beans.property.Property;

/**
 * A setting: a caption and the property holding its value, with an optional factory for an own
 * editor.
 */
public class Option<T> {

  private final String caption;

  private final Property<T> value;

  private final Function<Option<T>, OptionEditor<T>> editorFactory;

  public Option(String caption, Property<T> value) {
    // Leaves the factory null, so editorFactoryProperty gives an empty Optional.
    this(caption, value, null);
  }

  /**
   * @param editorFactory gives this option's editor instead of the one chosen from the value's
   *                      type; may be null
   */
  public Option(String caption, Property<T> value, Function<Option<T>, OptionEditor<T>> editorFactory) {
    this.caption = caption;
    this.value = value;
    this.editorFactory = editorFactory;
  }

  public String getCaption() {
    return caption;
  }

  public Property<T> valueProperty() {
    return value;
  }

  /**
   * Empty when no factory was given or null was passed; each call wraps the same function in a new
   * Optional.
   */
  public Optional<Function<Option<T>, OptionEditor<T>>> editorFactoryProperty() {
    return Optional.ofNullable(editorFactory);
  }
}
