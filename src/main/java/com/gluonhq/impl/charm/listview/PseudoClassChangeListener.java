package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;

/**
 * ChangeListener that forwards each change of a numeric property, together with its fixed
 * PseudoClass, to CharmListSkin.pseudoClassChanged for the skin given at creation.
 */
final class PseudoClassChangeListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(CharmListSkin instance, PseudoClass constant) {
        return new PseudoClassChangeListener(instance, constant);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin self;
    private final PseudoClass constant;

    private PseudoClassChangeListener(CharmListSkin self, PseudoClass constant) {
        this.self = self;
        this.constant = constant;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // Both values are cast to Number. Attaching this to a property of another type throws
            // ClassCastException on the first change, while null values pass the cast.
            CharmListSkin.pseudoClassChanged(self, constant, observable, (Number) oldValue, (Number) newValue);
        }
}
