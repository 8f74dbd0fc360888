package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.gluoncloud.GluonClient;
import com.gluonhq.impl.connect.gluoncloud.metadata.ConnectMetadata;

/**
 * An object stored under an identifier. With read-through its value follows the changes that
 * other clients make.
 */
public class GluonObservableObjectImpl<T> extends GluonObservableObject<T> implements GluonObservableImpl<T> {

    private final GluonClient gluonClient;
    private final String identifier;
    private final ConnectMetadata<T> metadata;
    private final boolean readThrough;

    /**
     * The constructor does not register with the event stream; readThrough only records the
     * choice.
     */
    public GluonObservableObjectImpl(GluonClient gluonClient, String identifier, ConnectMetadata<T> metadata, boolean readThrough) {
        this.gluonClient = gluonClient;
        this.identifier = identifier;
        this.metadata = metadata;
        this.readThrough = readThrough;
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
    public ConnectMetadata<T> getMetadata() {
        return metadata;
    }

    /**
     * A list writes its elements through objects whose flag is true when either list or object
     * read-through is on.
     */
    public boolean isReadThrough() {
        return readThrough;
    }

    /** On the JavaFX thread: the stored content changed elsewhere; null when it was deleted. */
    void update(String payload) {
        set(payload == null ? null : metadata.deserialize(payload));
    }
}
