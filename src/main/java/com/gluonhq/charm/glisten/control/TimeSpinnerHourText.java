package com.gluonhq.charm.glisten.control;

import java.util.concurrent.Callable;

import javafx.beans.property.ObjectProperty;

/**
 * Holds only a value property, not a spinner, and calls the static hourText on every call.
 */
final class TimeSpinnerHourText implements Callable {

    private final ObjectProperty valueProperty;

    private TimeSpinnerHourText(ObjectProperty valueProperty) {
        this.valueProperty = valueProperty;
    }

    @Override
    public final Object call() {
        // The property itself is passed, not a value read at creation, so each call works from
        // whatever it holds then.
        return TimePicker.TimeSpinner.hourText(valueProperty);
    }

    public static Callable create(ObjectProperty valueProperty) {
        return new TimeSpinnerHourText(valueProperty);
    }
}
