/*
 * Reports changes of an observable value to DatePicker.ListSelector.onSelectedItemChanged for the
 * ListSelector bound by of, narrowing both values to String.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class DatePickerSelectionListener implements ChangeListener {
    private final DatePicker.ListSelector owner;

    private DatePickerSelectionListener(DatePicker.ListSelector owner) {
        this.owner = owner;
    }

    private void changed_Hidden(ObservableValue observable, Object oldValue, Object newValue) {
        // Both values must be Strings: null old or new values pass the casts, and a value of any
        // other type throws ClassCastException.
        DatePicker.ListSelector.onSelectedItemChanged(this.owner, observable, (String)oldValue, (String)newValue);
    }

    @Override
    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.changed_Hidden(observable, oldValue, newValue);
    }

    public static ChangeListener of(DatePicker.ListSelector owner) {
        return new DatePickerSelectionListener(owner);
    }
}
