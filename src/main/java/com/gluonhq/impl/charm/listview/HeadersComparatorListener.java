/*
 * Relays changes of a comparator property to CharmListSkin's static headersComparatorChanged. It
 * keeps only the skin reference, so all logic and state stay in the skin. Many listeners may share
 * one skin, since each holds nothing else.
 */
package com.gluonhq.impl.charm.listview;

import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * ChangeListener for a sort comparator property. It passes the old and new comparator, with the
 * owning skin, to CharmListSkin.headersComparatorChanged.
 */
final class HeadersComparatorListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(CharmListSkin instance) {
        // Builds a new listener per call. The constructor is private, so create is the only entry
        // point.
        return new HeadersComparatorListener(instance);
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
    private HeadersComparatorListener(CharmListSkin self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // These unchecked casts throw ClassCastException for a value that is not a Comparator,
            // before the handler runs. A null value reaches headersComparatorChanged as null, and
            // the observable is passed on unchanged.
            CharmListSkin.headersComparatorChanged(self, observable, (Comparator) oldValue, (Comparator) newValue);
        }
}
