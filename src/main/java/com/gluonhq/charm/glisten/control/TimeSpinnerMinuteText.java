package com.gluonhq.charm.glisten.control;

import java.util.concurrent.Callable;

import javafx.beans.property.ObjectProperty;

/**
 * Same shape as TimeSpinnerHourText, but it calls minuteText, so the two are not
 * interchangeable.
 */
final class TimeSpinnerMinuteText implements Callable {

    private final ObjectProperty valueProperty;

    private TimeSpinnerMinuteText(ObjectProperty valueProperty) {
        this.valueProperty = valueProperty;
    }

    @Override
    public final Object call() {
        // Passes the property rather than a value taken at creation, so every call sees what the
        // property holds now.
        return TimePicker.TimeSpinner.minuteText(valueProperty);
    }

    public static Callable create(ObjectProperty valueProperty) {
        return new TimeSpinnerMinuteText(valueProperty);
    }
}
