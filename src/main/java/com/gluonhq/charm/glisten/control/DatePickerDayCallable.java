/*
 * Wraps DatePicker.DaysView.createDays as a Callable, so its holder can produce the days for the
 * bound DaysView on demand.
 */
package com.gluonhq.charm.glisten.control;

import java.util.concurrent.Callable;

final class DatePickerDayCallable implements Callable {
    private final DatePicker.DaysView owner;

    private DatePickerDayCallable(DatePicker.DaysView owner) {
        this.owner = owner;
    }

    private Object call_Hidden() {
        return DatePicker.DaysView.createDays(this.owner);
    }

    @Override
    public Object call() {
        // Each call runs createDays again rather than reusing an earlier result.
        return this.call_Hidden();
    }

    public static Callable of(DatePicker.DaysView owner) {
        return new DatePickerDayCallable(owner);
    }
}
