package com.gluonhq.charm.glisten.layout.layer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Numeric change listener bound to one view; it passes the observable with its old and new values
 * to MenuPopupView.adjustCellSize.
 */
final class MenuPopupChangeListener implements ChangeListener<Number> {
    private final MenuPopupView view;

    private MenuPopupChangeListener(MenuPopupView view) {
        this.view = view;
    }

    @Override
    public final void changed(ObservableValue observableValue, Number n, Number n2) {
        MenuPopupView.adjustCellSize(this.view, observableValue, n, n2);
    }

    public static ChangeListener<Number> create(MenuPopupView view) {
        return new MenuPopupChangeListener(view);
    }
}
