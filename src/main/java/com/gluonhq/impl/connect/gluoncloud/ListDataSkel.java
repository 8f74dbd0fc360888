package com.gluonhq.impl.connect.gluoncloud;

import java.util.Objects;

import javafx.beans.value.ChangeListener;

/**
 * An element of a cloud list: an edit of one of its properties is sent to the store.
 */
public class ListDataSkel<E> extends DataSkel<E, GluonObservableListImpl<E>> {

    @Override
    public ChangeListener createChangeListener(String key, GluonObservableListImpl<E> observable) {
        return (obs, oldValue, newValue) -> {
            // Only a value that differs from the proxy is stored and sent, so setting the same
            // value again sends nothing.
            if (!Objects.equals(newValue, proxy.get(key))) {
                proxy.put(key, newValue);
                observable.updateElement(this);
            }
        };
    }
}
