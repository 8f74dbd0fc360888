/*
 * Change listener for one DatePicker.YearSelector that casts old and new values to java.time.Year.
 * It passes them, with the observable, to YearSelector.onYearChanged.
 */
package com.gluonhq.charm.glisten.control;

import java.time.Year;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class YearChangeListener implements ChangeListener {

    private final DatePicker.YearSelector source;

    private YearChangeListener(DatePicker.YearSelector source) {
        this.source = source;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        // Null values pass the cast; anything other than a Year throws ClassCastException.
        DatePicker.YearSelector.onYearChanged(source, observable, (Year) oldValue, (Year) newValue);
    }

    public static ChangeListener create(DatePicker.YearSelector source) {
        return new YearChangeListener(source);
    }
}
