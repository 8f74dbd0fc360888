package com.gluonhq.charm.glisten.layout.layer;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Invalidation listener bound to one button; it forwards each change to
 * FloatingActionButton.cancelTooltipWhenHidden with the changed observable.
 */
final class FloatingActionButtonInvalidationListener implements InvalidationListener {
    private final FloatingActionButton target;

    private FloatingActionButtonInvalidationListener(FloatingActionButton target) {
        this.target = target;
    }

    @Override
    public final void invalidated(Observable observable) {
        FloatingActionButton.cancelTooltipWhenHidden(this.target, observable);
    }

    public static InvalidationListener create(FloatingActionButton fab) {
        return new FloatingActionButtonInvalidationListener(fab);
    }
}
