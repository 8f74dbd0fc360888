package com.gluonhq.connect.provider;

import com.gluonhq.connect.GluonObservableList;

import java.io.IOException;
import java.util.Iterator;

/**
 * Data Reader to get a List of objects.
 * Can also return a GluonObservableList.
 **/
public interface ListDataReader<E> {

    /**
     * Returns an object of class {@link GluonObservableList}.
     *
     * @return a GluonObservableList
     */
    public GluonObservableList<E> newGluonObservableList();

    /**
     * Returns an iterator of type E over all elements of type
     * E in the list represented by this reader.
     *
     * @return an Iterator over all the elements of type E
     * @throws IOException if reading the elements fails
     */
    public Iterator<E> iterator() throws IOException;
}
