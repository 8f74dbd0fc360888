/*
 * Listens for changes to a cell factory property of a CharmListView. Each change goes to the
 * static CharmListSkin.cellFactoryChanged, together with the skin, the list view, the observable
 * and both values cast to Callback. Instances come only from create, because the constructor is
 * private. They keep no state beyond the two references fixed at construction, so all handling of
 * the old and new factory happens in CharmListSkin.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.CharmListView;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.Callback;

final class CellFactoryChangeListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(CharmListSkin instance, CharmListView listView) {
        // Builds a new listener on each call, so registering it twice adds two independent
        // listeners.
        return new CellFactoryChangeListener(instance, listView);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin self;
    /**
     * The list view passed on to every cellFactoryChanged call. It is final, so it stays the one
     * given at creation.
     */
    private final CharmListView listView;

    private CellFactoryChangeListener(CharmListSkin self, CharmListView listView) {
        this.self = self;
        this.listView = listView;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // These raw casts are unchecked. A value that is not a Callback throws
            // ClassCastException here, before CharmListSkin runs. A null old or new value passes
            // through the cast as null.
            CharmListSkin.cellFactoryChanged(self, listView, observable, (Callback) oldValue, (Callback) newValue);
        }
}
