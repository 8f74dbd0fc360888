package com.gluonhq.connect.gluoncloud;

/**
 * Where the cloud client keeps its data: in the cloud, or only in the application's private
 * storage folder on this device.
 */
public enum OperationMode {
    /**
     * Declared first, so its ordinal is 0 and it sorts before LOCAL_ONLY.
     */
    CLOUD_FIRST,
    LOCAL_ONLY
}
