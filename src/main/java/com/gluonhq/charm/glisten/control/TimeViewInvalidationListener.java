/*
 * Invalidation listener that holds a TimeView and an ObjectProperty, both fixed by of, and
 * forwards them with the firing observable to TimePicker.TimeView.onPropertyInvalidated.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;

final class TimeViewInvalidationListener implements InvalidationListener {
    private final TimePicker.TimeView owner;
    /**
     * Passed separately from the observable argument, so onPropertyInvalidated receives the bound
     * property even when the notice comes from a different observable.
     */
    private final ObjectProperty property;

    private TimeViewInvalidationListener(TimePicker.TimeView owner, ObjectProperty property) {
        this.owner = owner;
        this.property = property;
    }

    private void invalidated_Hidden(Observable observable) {
        TimePicker.TimeView.onPropertyInvalidated(this.owner, this.property, observable);
    }

    public void invalidated(Observable observable) {
        this.invalidated_Hidden(observable);
    }

    public static InvalidationListener of(TimePicker.TimeView owner, ObjectProperty property) {
        return new TimeViewInvalidationListener(owner, property);
    }
}
