/*
 * Shows a Throwable as a message label above a read-only stack trace, rebuilding that content
 * whenever the exception property changes, and returns ButtonType.OK from showAndWait when OK is
 * pressed. The listener is registered in the no-argument constructor, before the one-argument
 * constructor calls setException, so an exception given at construction is already shown.
 */
package com.gluonhq.charm.glisten.control;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A dialog that shows an exception: its message and, below it, its stack trace. OK closes it.
 */
public class ExceptionDialog extends Dialog<ButtonType> {

    private final ObjectProperty<Throwable> exception = new SimpleObjectProperty<>(this, "exception");

    public ExceptionDialog() {
        rootNode.getStyleClass().add("exception-dialog");
        setTitle(new Label("Exception"));
        Button okButton = new Button("OK");
        // handleOk sets the result before hiding; closing the dialog any other way leaves the
        // result null, because each showing starts with none, so showAndWait returns empty.
        okButton.setOnAction(e -> handleOk(this, e));
        getButtons().add(okButton);
        exception.addListener(ExceptionDialogInvalidationListener.create(this));
    }

    public ExceptionDialog(Throwable exception) {
        this();
        setException(exception);
    }

    public final ObjectProperty<Throwable> exceptionProperty() {
        return exception;
    }

    public final Throwable getException() {
        return exception.get();
    }

    public final void setException(Throwable value) {
        exception.set(value);
    }

    static void handleOk(ExceptionDialog dialog, ActionEvent event) {
        dialog.setResult(ButtonType.OK);
        dialog.hide();
    }

    /** Rebuilds the content from the exception: its message and its stack trace. */
    static void updateContent(ExceptionDialog dialog, Observable observable) {
        // Reading the property here also revalidates it, so an invalidation listener on it fires
        // again on the next change.
        Throwable t = dialog.getException();
        if (t == null) {
            // A null exception removes only the content; any graphic set on the dialog stays.
            dialog.setContent(null);
            return;
        }
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        // A Throwable built without a message, such as new RuntimeException(), gets a null
        // message, so the label shows its class name instead, for example
        // java.lang.RuntimeException.
        Label message = new Label(t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getClass().getName());
        message.setWrapText(true);
        TextArea traceArea = new TextArea(trace.toString());
        traceArea.setEditable(false);
        // Lets the trace area, not the message, take any extra height the dialog gives the box.
        VBox.setVgrow(traceArea, Priority.ALWAYS);
        VBox box = new VBox(message, traceArea);
        box.getStyleClass().add("exception");
        dialog.setContent(box);
    }
}
