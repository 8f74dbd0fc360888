package com.gluonhq.connect;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * An object property whose value is read, written or removed in the background. The state and
 * the exception of the last operation can be watched.
 */
public class GluonObservableObject<T> extends SimpleObjectProperty<T> {

    /**
     * Starts READY before any operation has run.
     */
    private final ObjectProperty<ConnectState> state = new SimpleObjectProperty<>(this, "state", ConnectState.READY);
    /**
     * Not observable: setting it notifies nobody; only state changes do.
     */
    private Throwable exception;

    public ObjectProperty<ConnectState> stateProperty() {
        return state;
    }

    public ConnectState getState() {
        return state.get();
    }

    public void setState(ConnectState state) {
        this.state.set(state);
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
