/*
 * Extends the JavaFX progress indicator with a radius, 12 by default, that fixes the preferred
 * size, so a default indicator prefers 24 by 24.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * A progress indicator sized by its radius: its preferred size is twice the radius.
 */
public class ProgressIndicator extends javafx.scene.control.ProgressIndicator {

    private final DoubleProperty radius = new SimpleDoubleProperty(this, "radius", 12) {
        @Override
        protected void invalidated() {
            // Without this request the preferred size would stay stale until something else asked
            // for a layout pass.
            requestLayout();
        }
    };

    public final DoubleProperty radiusProperty() { return radius; }
    public final double getRadius() { return radius.get(); }
    public final void setRadius(double value) { radius.set(value); }

    @Override
    protected double computePrefWidth(double height) {
        return 2 * getRadius();
    }

    @Override
    protected double computePrefHeight(double width) {
        return 2 * getRadius();
    }
}
