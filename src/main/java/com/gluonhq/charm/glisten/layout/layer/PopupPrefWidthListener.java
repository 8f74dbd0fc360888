package com.gluonhq.charm.glisten.layout.layer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Numeric change listener bound to one view; it passes the observable with its old and new values
 * to PopupView.onPrefWidthChanged.
 */
final class PopupPrefWidthListener implements ChangeListener<Number> {
    private final PopupView view;

    private PopupPrefWidthListener(PopupView view) {
        this.view = view;
    }

    @Override
    public final void changed(ObservableValue observableValue, Number oldValue, Number newValue) {
        // The view is passed explicitly, so a single static callback serves every PopupView; while
        // registered the listener keeps its view reachable.
        PopupView.onPrefWidthChanged(this.view, observableValue, oldValue, newValue);
    }

    public static ChangeListener<Number> create(PopupView view) {
        return new PopupPrefWidthListener(view);
    }
}
