/*
 * Invalidation listener bound to one TimeColumn that passes each invalidation and its observable
 * to TimePicker.TimeColumn.onInvalidated. It holds no other state and does no filtering.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class TimeColumnInvalidationListener implements InvalidationListener {

    private final TimePicker.TimeColumn column;

    private TimeColumnInvalidationListener(TimePicker.TimeColumn column) {
        this.column = column;
    }

    @Override
    public final void invalidated(Observable observable) {
        TimePicker.TimeColumn.onInvalidated(column, observable);
    }

    public static InvalidationListener create(TimePicker.TimeColumn column) {
        return new TimeColumnInvalidationListener(column);
    }
}
