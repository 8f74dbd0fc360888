/*
 * Forwards invalidation notices from any Observable to DatePicker.DaysView.onInvalidated together
 * with the DaysView bound at construction.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class DatePickerInvalidationListener implements InvalidationListener {
    private final DatePicker.DaysView owner;

    private DatePickerInvalidationListener(DatePicker.DaysView owner) {
        this.owner = owner;
    }

    private void invalidated_Hidden(Observable observable) {
        DatePicker.DaysView.onInvalidated(this.owner, observable);
    }

    /**
     * The source observable is passed on unchanged, so one instance can be added to several
     * observables and onInvalidated still receives the one that fired.
     */
    public void invalidated(Observable observable) {
        this.invalidated_Hidden(observable);
    }

    public static InvalidationListener of(DatePicker.DaysView owner) {
        return new DatePickerInvalidationListener(owner);
    }
}
