/*
 * Change listener for one Dialog that passes each change to Dialog.onShowingChanged, with old and
 * new values cast to Boolean. A non-Boolean value throws ClassCastException before the call.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class DialogShowingListener implements ChangeListener {

    private final Dialog dialog;

    private DialogShowingListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        Dialog.onShowingChanged(dialog, observable, (Boolean) oldValue, (Boolean) newValue);
    }

    public static ChangeListener create(Dialog dialog) {
        return new DialogShowingListener(dialog);
    }
}
