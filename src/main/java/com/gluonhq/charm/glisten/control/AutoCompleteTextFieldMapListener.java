/*
 * Bridges an observable map's change notifications to the static
 * AutoCompleteTextField.handlePropertiesChange, passing along the text field captured when the
 * listener is built through of.
 */
package com.gluonhq.charm.glisten.control;

import javafx.collections.MapChangeListener;

final class AutoCompleteTextFieldMapListener implements MapChangeListener {
    private final AutoCompleteTextField textField;

    private AutoCompleteTextFieldMapListener(AutoCompleteTextField textField) {
        this.textField = textField;
    }

    /**
     * The change object is forwarded unchanged, and the text field that receives it is fixed at
     * creation.
     */
    private void onChanged_Hidden(javafx.collections.MapChangeListener.Change arg) {
        AutoCompleteTextField.handlePropertiesChange(this.textField, arg);
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {
        this.onChanged_Hidden(change);
    }

    public static MapChangeListener of(AutoCompleteTextField textField) {
        return new AutoCompleteTextFieldMapListener(textField);
    }
}
