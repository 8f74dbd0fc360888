package com.gluonhq.charm.glisten.layout.layer;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.control.Menu;

/**
 * Listener bound to one view and menu; on each invalidation it calls MenuPopupView.populateMenu
 * with the observable that changed.
 */
final class MenuPopupInvalidationListener implements InvalidationListener {
    private final MenuPopupView view;
    private final Menu menu;

    private MenuPopupInvalidationListener(MenuPopupView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public final void invalidated(Observable observable) {
        MenuPopupView.populateMenu(this.view, this.menu, observable);
    }

    public static InvalidationListener create(MenuPopupView view, Menu menu) {
        return new MenuPopupInvalidationListener(view, menu);
    }
}
