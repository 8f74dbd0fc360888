/*
 * Invalidation listener tied to one ExceptionDialog. Each invalidation of any observable it is
 * added to calls ExceptionDialog.updateContent with that dialog and the observable, with no cast
 * or filtering.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class ExceptionDialogInvalidationListener implements InvalidationListener {

    private final ExceptionDialog dialog;

    private ExceptionDialogInvalidationListener(ExceptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void invalidated(Observable observable) {
        ExceptionDialog.updateContent(dialog, observable);
    }

    public static InvalidationListener create(ExceptionDialog dialog) {
        return new ExceptionDialogInvalidationListener(dialog);
    }
}
