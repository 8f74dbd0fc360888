/*
 * Listens for changes to a property holding an ObservableList and forwards the old and new list,
 * with the owning skin and the observable, to the static CharmListSkin.itemsChanged. It keeps only
 * the skin reference, so all handling of the list swap happens in CharmListSkin.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

final class ItemsChangeListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(CharmListSkin instance) {
        // Returns a new listener per call. This is the only way to build one, since the
        // constructor is private.
        return new ItemsChangeListener(instance);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin self;

    /**
     * The skin is fixed here and is passed as the first argument on every change.
     */
    private ItemsChangeListener(CharmListSkin self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // These raw casts are unchecked. A value that is not an ObservableList throws
            // ClassCastException here, while null passes through, so a cleared list reaches
            // itemsChanged as null.
            CharmListSkin.itemsChanged(self, observable, (ObservableList) oldValue, (ObservableList) newValue);
        }
}
