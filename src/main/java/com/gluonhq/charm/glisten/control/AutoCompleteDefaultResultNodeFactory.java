package com.gluonhq.charm.glisten.control;

import java.util.function.Function;

/**
 * Turns an item into its default result node by delegating to a static method on the text
 * field; the raw Function type gives no compile-time check of item types.
 */
final class AutoCompleteDefaultResultNodeFactory implements Function {
    private final AutoCompleteTextField textField;

    private AutoCompleteDefaultResultNodeFactory(AutoCompleteTextField textField) {
        this.textField = textField;
    }

    /**
     * The text field captured at creation goes with every item.
     */
    private Object apply_Hidden(Object item) {
        return AutoCompleteTextField.createDefaultResultNode(this.textField, item);
    }

    @Override
    public Object apply(Object t) {
        return this.apply_Hidden(t);
    }

    /**
     * One factory per text field; the raw Function lets any item type reach
     * createDefaultResultNode.
     */
    public static Function of(AutoCompleteTextField textField) {
        return new AutoCompleteDefaultResultNodeFactory(textField);
    }
}
