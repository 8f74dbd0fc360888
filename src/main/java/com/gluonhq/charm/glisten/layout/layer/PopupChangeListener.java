package com.gluonhq.charm.glisten.layout.layer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Numeric change listener bound to one view; it passes the observable with its old and new values
 * to PopupView.adjustCellSize.
 */
final class PopupChangeListener implements ChangeListener<Number> {
    private final PopupView view;

    private PopupChangeListener(PopupView view) {
        this.view = view;
    }

    @Override
    public final void changed(ObservableValue observableValue, Number n, Number n2) {
        PopupView.adjustCellSize(this.view, observableValue, n, n2);
    }

    public static ChangeListener<Number> create(PopupView view) {
        return new PopupChangeListener(view);
    }
}
