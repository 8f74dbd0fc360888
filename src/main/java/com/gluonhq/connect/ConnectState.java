package com.gluonhq.connect;

/**
 * The states a {@link GluonObservableObject} or {@link GluonObservableList} goes through while
 * the data is read, written or removed.
 */
public enum ConnectState {
    /**
     * Both observable types start in this state.
     */
    READY,
    RUNNING,
    SUCCEEDED,
    FAILED
}
