/*
 * JavaFX control that holds the state of a pull-to-refresh indicator: two progress values, a phase
 * enum and a CSS-styleable radius. Its default skin is PullToRefreshIndicatorSkin. Callers push
 * progress and phase in through the setters or properties. The radius can be set from the
 * -fx-radius CSS property and defaults to 12. The static metadata list extends Control's list with
 * that one entry, so the CSS engine can find it for every instance.
 */
package com.gluonhq.impl.charm.ui.control;

import com.gluonhq.impl.charm.listview.PullToRefreshIndicatorSkin;
import javafx.css.converter.SizeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public final class PullToRefreshControl extends Control {

    /**
     * Defaults to -1. Nothing here clamps the value, so any double is stored as given.
     */
    private DoubleProperty progress = new SimpleDoubleProperty(this, "progress", -1);
    public final DoubleProperty progressProperty() { return progress; }
    public final void setProgress(double value) { progress.set(value); }
    
    /**
     * Also defaults to -1 and is kept apart from progress, so the two can change independently.
     */
    private DoubleProperty pullProgress = new SimpleDoubleProperty(this, "pullProgress", -1);
    public final DoubleProperty pullProgressProperty() { return pullProgress; }
    public final void setPullProgress(double value) { pullProgress.set(value); }
    
    public enum RefreshState {
        
        PULLING,
        REFRESHING
    }
    
    /**
     * Starts in PULLING, the first of the two phases.
     */
    private final ObjectProperty<RefreshState> state = new SimpleObjectProperty<>(RefreshState.PULLING);
    public final RefreshState getState() { return state.get(); }
    public final void setState(RefreshState state) { this.state.set(state); }
    public final ObjectProperty<RefreshState> stateProperty() { return state; }
    
    /**
     * RADIUS_META_DATA is declared further down, but static fields are initialised when the class
     * loads, before any instance field runs.
     */
    private StyleableDoubleProperty radius = new SimpleStyleableDoubleProperty(RADIUS_META_DATA, this, "radius", 12.0);
    public final double getRadius() { return radius.get(); }
    public final StyleableDoubleProperty radiusProperty() { return radius; }
    
    public PullToRefreshControl() {

        // setAll replaces any existing style classes, so refresh-indicator is the only selector
        // that matches this control.
        getStyleClass().setAll("refresh-indicator");
    }

    /**
     * JavaFX calls this when no skin has been set explicitly, and each call builds a new skin for
     * this control.
     */
    @Override protected final Skin<?> createDefaultSkin() {
        return new PullToRefreshIndicatorSkin(this);
    }
    
    
    /***************************************************************************
     *                                                                         *
     * Stylesheet Handling                                                     *
     *                                                                         *
     **************************************************************************/

    private static final CssMetaData<PullToRefreshControl, Number> RADIUS_META_DATA =
            new CssMetaData<PullToRefreshControl, Number>("-fx-radius",
                SizeConverter.getInstance(), 12.0) {
                    @Override
                    public boolean isSettable(PullToRefreshControl n) {
                        // CSS may set the radius only while it is unbound, so a binding always
                        // wins over the stylesheet.
                        return n.radius == null || !n.radius.isBound();
                    }

                    @Override
                    public StyleableDoubleProperty getStyleableProperty(PullToRefreshControl n) {
                        // Gives the CSS engine the same property that getRadius reads.
                        return n.radiusProperty();
                    }
            };

    private static final List<CssMetaData<? extends Styleable, ?>> CSS_META_DATA;

    static {
        // Copies Control's list first so the inherited CSS properties still apply, then -fx-radius
        // is appended.
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        styleables.add(RADIUS_META_DATA);

        // Wrapped as unmodifiable so that callers of getControlCssMetaData cannot alter the shared
        // static list.
        CSS_META_DATA = Collections.unmodifiableList(styleables);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        // Every instance returns the same list, so there is no per-instance metadata.
        return CSS_META_DATA;
    }

}
