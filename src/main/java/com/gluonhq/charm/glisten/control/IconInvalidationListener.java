/*
 * Invalidation listener bound to one Icon that passes each invalidation, with the observable
 * unchanged, to Icon.onContentInvalidated. It keeps no state of its own.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class IconInvalidationListener implements InvalidationListener {

    private final Icon icon;

    private IconInvalidationListener(Icon icon) {
        this.icon = icon;
    }

    @Override
    public final void invalidated(Observable observable) {
        Icon.onContentInvalidated(icon, observable);
    }

    public static InvalidationListener create(Icon icon) {
        return new IconInvalidationListener(icon);
    }
}
