package com.gluonhq.impl.charm.listview;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Forwards each invalidation to the skin's fit-height update, passing along the observable that
 * changed.
 */
final class ResizeInvalidationListener implements InvalidationListener {

    private final FitHeightSkin control;

    private ResizeInvalidationListener(FitHeightSkin control) {
        this.control = control;
    }

    @Override
    public void invalidated(Observable ov) {
        control.updateFitHeight(ov);
    }

    public static InvalidationListener create(FitHeightSkin control) {
        return new ResizeInvalidationListener(control);
    }
}
