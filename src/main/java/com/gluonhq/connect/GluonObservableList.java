package com.gluonhq.connect;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;

/**
 * An observable list whose elements are read in the background. The state and the exception of
 * the last operation can be watched.
 */
public class GluonObservableList<E> extends SimpleListProperty<E> {

    /**
     * Starts READY, so listeners see the first operation as a change to RUNNING or later.
     */
    private final ObjectProperty<ConnectState> state = new SimpleObjectProperty<>(this, "state", ConnectState.READY);
    /**
     * A plain field: setting it fires no event, so readers look at it after a state change.
     */
    private Throwable exception;

    public GluonObservableList() {
        // Backed by a new empty list, so the value is never null at start.
        super(FXCollections.observableArrayList());
    }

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
