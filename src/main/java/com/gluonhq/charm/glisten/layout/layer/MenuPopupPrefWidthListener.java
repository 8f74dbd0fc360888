package com.gluonhq.charm.glisten.layout.layer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Numeric change listener bound to one view; it passes the observable with its old and new values
 * to MenuPopupView.onPrefWidthChanged.
 */
final class MenuPopupPrefWidthListener implements ChangeListener<Number> {
    private final MenuPopupView view;

    private MenuPopupPrefWidthListener(MenuPopupView view) {
        this.view = view;
    }

    @Override
    public final void changed(ObservableValue observableValue, Number oldValue, Number newValue) {
        // The view comes as an argument, so one static method serves every MenuPopupView; the
        // listener holds the view strongly while registered.
        MenuPopupView.onPrefWidthChanged(this.view, observableValue, oldValue, newValue);
    }

    public static ChangeListener<Number> create(MenuPopupView view) {
        return new MenuPopupPrefWidthListener(view);
    }
}
