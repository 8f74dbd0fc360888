/*
 * Mirrors a list held in the cloud store, keeping one ListDataSkel per element in dataSkels, keyed
 * by uid. Local edits reach sendChange through the list's own listener; added elements get a fresh
 * uid, removed ones lose theirs, and each is written by its own writer queued after the others.
 * Store events arrive through added, removed and updated on the JavaFX thread and are applied
 * inside fromStore(), whose flag makes sendChange skip them.
 */
package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.gluoncloud.GluonClient;
import com.gluonhq.connect.gluoncloud.OperationMode;
import com.gluonhq.impl.connect.gluoncloud.GluonCloudObjectDataWriterImpl.UsageType;
import com.gluonhq.impl.connect.gluoncloud.metadata.ConnectMetadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;

/**
 * A list stored under an identifier. Its elements are kept by uid; what the application adds,
 * removes or edits is sent to the store, and with read-through the changes other clients make
 * come in. Changes that come from the store are not sent back.
 */
public class GluonObservableListImpl<E> extends GluonObservableList<E> implements GluonObservableImpl<E> {

    private final GluonClient gluonClient;
    private final String identifier;
    private final ConnectMetadata<E> metadata;
    private final boolean listReadThrough;
    private final boolean objectReadThrough;
    private final IncomingSseProcessor sseProcessor;
    private final OperationMode operationMode;
    /**
     * Maps each element's uid to its skel; elements are matched to skels by identity, not by
     * equals.
     */
    private final Map<String, ListDataSkel<E>> dataSkels = new LinkedHashMap<>();
    /**
     * True only while a store change is being applied, so the listener does not send it back.
     */
    private boolean fromStore;
    /**
     * Tail of the chain of pending writes. Each send() appends to it, and it starts completed so
     * the first write runs at once.
     */
    private CompletableFuture<Void> sending = CompletableFuture.completedFuture(null);

    public GluonObservableListImpl(GluonClient gluonClient, String identifier, ConnectMetadata<E> metadata,
            boolean listReadThrough, boolean objectReadThrough, IncomingSseProcessor sseProcessor, OperationMode operationMode) {
        this.gluonClient = gluonClient;
        this.identifier = identifier;
        this.metadata = metadata;
        this.listReadThrough = listReadThrough;
        this.objectReadThrough = objectReadThrough;
        this.sseProcessor = sseProcessor;
        this.operationMode = operationMode;
        // List listeners run as part of each add, remove or set, so every local change passes
        // through sendChange.
        addListener((ListChangeListener<E>) this::sendChange);
    }

    @Override
    public GluonClient getGluonClient() {
        return gluonClient;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public ConnectMetadata<E> getMetadata() {
        return metadata;
    }

    public boolean isListReadThrough() {
        return listReadThrough;
    }

    public boolean isObjectReadThrough() {
        return objectReadThrough;
    }

    /** Called by the reader off the JavaFX thread for each element read. */
    public void addLocalDataSkel(ListDataSkel<E> dataSkel) {
        Platform.runLater(() -> addFromStore(dataSkel));
    }

    private void addFromStore(ListDataSkel<E> dataSkel) {
        // putIfAbsent returns null only for a new uid, so an element that is both read and
        // announced by an event is added once.
        if (dataSkels.putIfAbsent(dataSkel.getUid(), dataSkel) == null) {
            fromStore(() -> add(dataSkel.getObject()));
            dataSkel.track(this);
        }
    }

    // the following run on the JavaFX thread, for events of the read-through subscriptions

    void added(String uid, String payload) {
        ListDataSkel<E> dataSkel = new ListDataSkel<>();
        dataSkel.setUid(uid);
        dataSkel.setPayload(payload);
        dataSkel.setObject(metadata.deserialize(payload));
        addFromStore(dataSkel);
    }

    void removed(String uid) {
        ListDataSkel<E> dataSkel = dataSkels.remove(uid);
        if (dataSkel != null) {
            dataSkel.untrack(this);
            // The removal goes by the position of the identical object, so an equal but distinct
            // element elsewhere in the list stays.
            fromStore(() -> remove(indexOf(dataSkel)));
        }
    }

    void updated(String uid, String payload) {
        ListDataSkel<E> dataSkel = dataSkels.get(uid);
        if (dataSkel != null) {
            // The index is taken before the object is replaced, because indexOf looks for the old
            // object by identity.
            int index = indexOf(dataSkel);
            // Tracking stops while the payload and object change and resumes once the new object
            // sits at the same index.
            dataSkel.untrack(this);
            dataSkel.setPayload(payload);
            dataSkel.setObject(metadata.deserialize(payload));
            fromStore(() -> set(index, dataSkel.getObject()));
            dataSkel.track(this);
        }
    }

    private int indexOf(ListDataSkel<E> dataSkel) {
        for (int i = 0; i < size(); i++) {
            if (get(i) == dataSkel.getObject()) {
                return i;
            }
        }
        return -1;
    }

    private void fromStore(Runnable change) {
        // The finally block clears the flag even when the change throws, so later local edits are
        // still sent.
        fromStore = true;
        try {
            change.run();
        } finally {
            fromStore = false;
        }
    }

    private void sendChange(ListChangeListener.Change<? extends E> change) {
        if (fromStore) {
            return;
        }
        // A set(i, x) shows as one removal and one addition, so it is sent as a remove of the old
        // uid followed by a write of the new element under a fresh uid.
        while (change.next()) {
            for (E element : change.getRemoved()) {
                // Only the first skel holding this exact object is dropped; an element with no
                // skel sends nothing.
                dataSkels.values().stream().filter(skel -> skel.getObject() == element).findFirst().ifPresent(skel -> {
                    dataSkels.remove(skel.getUid());
                    skel.untrack(this);
                    GluonCloudObjectDataWriterImpl<E> writer = writer(skel.getUid(), UsageType.STORE);
                    send(() -> writer.removeObject(writer.newGluonObservableObject()));
                });
            }
            for (E element : change.getAddedSubList()) {
                ListDataSkel<E> skel = new ListDataSkel<>();
                skel.setUid(UUID.randomUUID().toString());
                skel.setObject(element);
                dataSkels.put(skel.getUid(), skel);
                skel.track(this);
                // With object read-through the uid is routed to this list, so events for that
                // element reach updated().
                if (objectReadThrough) {
                    sseProcessor.registerObjectFromList(skel.getUid(), this);
                }
                GluonCloudObjectDataWriterImpl<E> writer = writer(skel.getUid(), UsageType.ADD_TO_LIST);
                send(() -> writer.writeObject(element));
            }
        }
    }

    void updateElement(ListDataSkel<E> dataSkel) {
        GluonCloudObjectDataWriterImpl<E> writer = writer(dataSkel.getUid(), UsageType.UPDATE);
        E element = dataSkel.getObject();
        send(() -> writer.writeObject(element));
    }

    /** A writer of one element; it names this client's event stream, so no echo comes back. */
    private GluonCloudObjectDataWriterImpl<E> writer(String uid, UsageType usageType) {
        GluonObservableObjectImpl<E> element = new GluonObservableObjectImpl<>(gluonClient, uid, metadata, listReadThrough || objectReadThrough);
        GluonCloudObjectDataWriterImpl<E> writer = new GluonCloudObjectDataWriterImpl<>(element, sseProcessor, operationMode);
        writer.setUsageType(usageType);
        writer.setListIdentifier(identifier);
        return writer;
    }

    /**
     * Sends the changes one after another off the JavaFX thread, so the store keeps their order;
     * a failed one sets the list's exception and state.
     */
    private void send(Callable<Optional<E>> change) {
        // thenRunAsync starts each change only after the previous one has completed. A thrown
        // Exception is caught inside, so it does not stop the chain.
        sending = sending.thenRunAsync(() -> {
            try {
                // A null result counts as a failure with no exception; an empty Optional does not.
                if (change.call() == null) {
                    failed(null);
                }
            } catch (Exception e) {
                failed(e);
            }
        });
    }

    private void failed(Exception e) {
        // The exception and state are set on the JavaFX thread, because send runs off it.
        Platform.runLater(() -> {
            setException(e);
            setState(ConnectState.FAILED);
        });
    }
}
