package com.gluonhq.connect.provider;

import com.gluonhq.connect.GluonObservableObject;

import java.io.IOException;
import java.util.Optional;

/**
 * Data Writer to write an Object.
 * Can also return a GluonObservableObject. 
 **/
public interface ObjectDataWriter<T> {

    /**
     * Returns an object of class {@link GluonObservableObject}.
     *
     * @return a GluonObservableObject
     */
    public GluonObservableObject<T> newGluonObservableObject();
    
    /**
     * Writes the given object.
     *
     * @param object persistent object
     * @return an Optional value of type T
     * @throws IOException if writing the object fails
     */
    public Optional<T> writeObject(T object) throws IOException;
}
