/*
 * Forwards changes of an observable year to DatePicker.DateView.onYearChanged for the DateView
 * bound by of, typing the old and new values as java.time.Year.
 */
package com.gluonhq.charm.glisten.control;

import java.time.Year;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class DatePickerViewYearChangeListener implements ChangeListener {
    private final DatePicker.DateView owner;

    private DatePickerViewYearChangeListener(DatePicker.DateView owner) {
        this.owner = owner;
    }

    private void changed_Hidden(ObservableValue observable, Object oldValue, Object newValue) {
        // Null values pass the Year casts; values of any other type throw ClassCastException
        // before onYearChanged runs.
        DatePicker.DateView.onYearChanged(this.owner, observable, (Year)oldValue, (Year)newValue);
    }

    @Override
    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.changed_Hidden(observable, oldValue, newValue);
    }

    public static ChangeListener of(DatePicker.DateView owner) {
        return new DatePickerViewYearChangeListener(owner);
    }
}
