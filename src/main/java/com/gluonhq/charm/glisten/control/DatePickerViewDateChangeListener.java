/*
 * Passes changes of an observable date to DatePicker.DateView.onDateChanged for the DateView bound
 * by of, with the old and new values typed as LocalDate.
 */
package com.gluonhq.charm.glisten.control;

import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class DatePickerViewDateChangeListener implements ChangeListener {
    private final DatePicker.DateView owner;

    private DatePickerViewDateChangeListener(DatePicker.DateView owner) {
        this.owner = owner;
    }

    private void changed_Hidden(ObservableValue observable, Object oldValue, Object newValue) {
        // Null dates pass the casts unchanged, while a value of another type throws
        // ClassCastException.
        DatePicker.DateView.onDateChanged(this.owner, observable, (LocalDate)oldValue, (LocalDate)newValue);
    }

    @Override
    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.changed_Hidden(observable, oldValue, newValue);
    }

    public static ChangeListener of(DatePicker.DateView owner) {
        return new DatePickerViewDateChangeListener(owner);
    }
}
