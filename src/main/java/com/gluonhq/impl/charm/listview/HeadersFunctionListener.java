/*
 * Relays changes of a Function property to CharmListSkin's static headersFunctionChanged. It
 * stores only the skin reference, so whatever the new function means is decided in the skin. Many
 * listeners can share one skin, since each holds nothing else.
 */
package com.gluonhq.impl.charm.listview;

import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * ChangeListener for a property holding a Function. It passes the old and new function, with the
 * owning skin, to CharmListSkin.headersFunctionChanged.
 */
final class HeadersFunctionListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(CharmListSkin instance) {
        // Builds a new listener per call. The constructor is private, so create is the only entry
        // point.
        return new HeadersFunctionListener(instance);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin self;

    /**
     * The skin is fixed here and becomes the first argument of every forwarded call.
     */
    private HeadersFunctionListener(CharmListSkin self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // These raw casts are unchecked. A value that is not a Function throws
            // ClassCastException here, while a null value reaches headersFunctionChanged as null.
            CharmListSkin.headersFunctionChanged(self, observable, (Function) oldValue, (Function) newValue);
        }
}
