package com.gluonhq.impl.charm.listview;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * InvalidationListener that forwards every invalidation, with its observable, to the static
 * CharmListSkin$1.onInvalidated for the instance given at creation.
 */
final class InvalidationForwarder implements InvalidationListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static InvalidationListener create(CharmListSkin$1 instance) {
        return new InvalidationForwarder(instance);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin$1 self;

    private InvalidationForwarder(CharmListSkin$1 self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void invalidated(Observable observable) {
            // The observable is passed through unchanged, so one forwarder can be attached to
            // several observables and the target still receives the source.
            CharmListSkin$1.onInvalidated(self, observable);
        }
}
