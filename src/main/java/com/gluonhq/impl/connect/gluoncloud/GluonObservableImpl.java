package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.connect.gluoncloud.GluonClient;
import com.gluonhq.impl.connect.gluoncloud.metadata.ConnectMetadata;

/**
 * What the cloud objects and lists share: their client, identifier and JSON conversion.
 */
public interface GluonObservableImpl<T> {

    GluonClient getGluonClient();

    /**
     * The key under which the object or list is registered and its events dispatched.
     */
    String getIdentifier();

    ConnectMetadata<T> getMetadata();
}
