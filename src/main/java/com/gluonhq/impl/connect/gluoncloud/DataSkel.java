/*
 * Wraps one tracked object with its uid, its serialized payload, pending add, update and remove
 * flags, and an operation kind. track and untrack get the object's observable fields by key from
 * the observable's metadata. track snapshots each current value into proxy and attaches a listener
 * made by the subclass's createChangeListener; untrack clears proxy and detaches and forgets those
 * listeners. Listeners are cached per key, so untrack can only detach what an earlier track
 * attached. Equality and hashing rest on the runtime class and uid alone.
 */
package com.gluonhq.impl.connect.gluoncloud;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * C ties the skeleton to a GluonObservableImpl of the same element type, whose metadata supplies
 * the fields to watch.
 */
public abstract class DataSkel<T, C extends GluonObservableImpl<T>> {

    public Operation getOperation() {
        return operation;
    }
    
    public void setOperation(Operation operation) {
        this.operation = operation;
    }
    
    public static enum Operation {
        ADD,
        REMOVE
    }

    private String uid;
    private boolean remoteSynced;
    private boolean localSynced;
    
    /**
     * Holds each tracked field's value as of the last track call; setProxyValue overwrites single
     * entries, and both track and untrack empty it.
     */
    protected Map<String, Object> proxy = new HashMap<>();
    
    private T object;
    private String payload;
    private boolean markedForAddition = false;
    private boolean markedForUpdate = false;
    private boolean markedForRemoval = false;
    
    /**
     * Created on first use by getChangeListener; while it is still null, removeChangeListener
     * reports that no listener is registered.
     */
    private Map<String, ChangeListener> registeredChangeListeners;
    private Operation operation;
    
    public String getPayload() {
        return payload;
    }
    
    public void setPayload(String payload) {
        this.payload = payload;
    }
    
    public String getUid() {
        return uid;
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public T getObject() {
        return object;
    }
    
    public void setObject(T object) {
        this.object = object;
    }
    
    public boolean isMarkedForAddition() {
        return markedForAddition;
    }
    
    public void setMarkedForAddition(boolean markedForAddition) {
        this.markedForAddition = markedForAddition;
    }
    
    public boolean isMarkedForUpdate() {
        return markedForUpdate;
    }
    
    public void setMarkedForUpdate(boolean markedForUpdate) {
        this.markedForUpdate = markedForUpdate;
    }
    
    public boolean isMarkedForRemoval() {
        return markedForRemoval;
    }
    
    public void setMarkedForRemoval(boolean markedForRemoval) {
        this.markedForRemoval = markedForRemoval;
    }
    
    public void setProxyValue(String key, Object value) {
        proxy.put(key, value);
    }
    
    /**
     * Snapshots current field values into proxy and attaches one listener per field; calling it
     * twice reuses the cached listeners, each attached once.
     */
    public void track(C observable) {
        // Clearing first drops keys left over from an earlier object, so proxy holds only the
        // fields of the current one.
        proxy.clear();
        Map<String, ObservableValue> observableFields = observable.getMetadata().getObservables(object);
        
        for (Map.Entry<String, ObservableValue> entry : observableFields.entrySet()) {
            proxy.put(entry.getKey(), entry.getValue().getValue());
            // The listener is cached by key, so the same instance is later found and removed by
            // untrack; a copy attached by an earlier track is removed first.
            ChangeListener changeListener = getChangeListener(entry.getKey(), observable);
            entry.getValue().removeListener(changeListener);
            entry.getValue().addListener(changeListener);
        }
    }
    
    /**
     * Only keys that still have a cached listener are detached; a field that track never reached
     * is skipped.
     */
    public void untrack(C observable) {
        proxy.clear();
        
        Map<String, ObservableValue> observableFields = observable.getMetadata().getObservables(object);
        for (Map.Entry<String, ObservableValue> entry : observableFields.entrySet()) {
            ChangeListener changeListener = removeChangeListener(entry.getKey());
            if (changeListener != null) {
                entry.getValue().removeListener(changeListener);
            }
        }
    }
    
    /**
     * Called at most once per key while that key stays cached; later track calls reuse the result
     * until untrack removes it.
     */
    public abstract ChangeListener createChangeListener(String key, final C observable);
    
    private ChangeListener getChangeListener(String key, final C observable) {
        if (registeredChangeListeners == null) {
            registeredChangeListeners = new HashMap<>();
        }
        
        // Creates the listener only on the first request for a key, so the same instance can later
        // be matched by removeListener.
        if (! registeredChangeListeners.containsKey(key)) {
            registeredChangeListeners.put(key, createChangeListener(key, observable));
        }
        
        return registeredChangeListeners.get(key);
    }
    
    private ChangeListener removeChangeListener(String key) {
        if (registeredChangeListeners != null) {
            return registeredChangeListeners.remove(key);
        }
        
        return null;
    }

    @Override
    public String toString() {
        return super.toString() + " with uid = " + uid + " and object = " + object;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses uid only, matching equals; a null uid hashes as 0, giving 31 * 7 + 0 = 217.
        hash = 31 * hash + Objects.hashCode(this.uid);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing runtime classes means skeletons of different subclasses are never equal, even
        // when they share a uid.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DataSkel other = (DataSkel) obj;
        // Two skeletons with null uids count as equal, since Objects.equals treats two nulls as
        // equal.
        if (!Objects.equals(this.uid, other.uid)) {
            return false;
        }
        return true;
    }
}
