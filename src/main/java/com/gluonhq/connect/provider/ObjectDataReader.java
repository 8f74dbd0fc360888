package com.gluonhq.connect.provider;

import com.gluonhq.connect.GluonObservableObject;

import java.io.IOException;

/**
 * Data Reader to read an Object.
 * Can also return a GluonObservableObject. 
 **/
public interface ObjectDataReader<T> {

    /**
     * Returns an object of class {@link GluonObservableObject}.
     *
     * @return a GluonObservableObject
     */
    public GluonObservableObject<T> newGluonObservableObject();
    
    /**
     * Returns the object of class T that was read.
     *
     * @return object of type T
     * @throws IOException if reading the object fails
     */
    public T readObject() throws IOException;
}
