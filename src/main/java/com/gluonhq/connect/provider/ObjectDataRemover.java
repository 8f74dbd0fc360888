package com.gluonhq.connect.provider;

import com.gluonhq.connect.GluonObservableObject;

import java.io.IOException;
import java.util.Optional;

/**
 * Data Remover to remove the object held by a GluonObservableObject, returning the outcome as an
 * Optional.
 */
public interface ObjectDataRemover<T> {

    /**
     * Removes the object held by the given GluonObservableObject.
     *
     * @param object persistent object
     * @return an Optional value of type T
     * @throws IOException if removing the object fails
     */
    Optional<T> removeObject(GluonObservableObject<T> object) throws IOException;
}
