/*
 * Lets one numeric property drive one CSS pseudo class on a CharmListSkin. Each listener is tied
 * at creation to a single skin and a single PseudoClass, and every change of the property hands
 * that class, the observable and both values to the static CharmListSkin.updateSnappedPseudoClass.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;

/**
 * ChangeListener that forwards each change of a numeric property, together with its fixed
 * PseudoClass, to CharmListSkin.updateSnappedPseudoClass for the skin given at creation.
 */
final class SnappedPseudoClassListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(CharmListSkin instance, PseudoClass constant) {
        // Returns a new listener per call. Pair each observed property with the pseudo class it
        // should drive.
        return new SnappedPseudoClassListener(instance, constant);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin self;
    /**
     * Holds one pseudo class per listener. To drive several classes from one property, register
     * one listener for each.
     */
    private final PseudoClass constant;

    private SnappedPseudoClassListener(CharmListSkin self, PseudoClass constant) {
        this.self = self;
        // Both references are final, so the pairing of skin and pseudo class never changes after
        // creation.
        this.constant = constant;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // The cast to Number accepts any boxed numeric type, such as the Double values a
            // DoubleProperty delivers. A null value passes through the cast as null.
            CharmListSkin.updateSnappedPseudoClass(self, constant, observable, (Number) oldValue, (Number) newValue);
        }
}
