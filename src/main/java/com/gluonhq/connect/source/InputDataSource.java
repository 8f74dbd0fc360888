package com.gluonhq.connect.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstraction layer to provide an InputStream from a given data source.
 */
public interface InputDataSource {

    /**
     * Returns an object of class {@link InputStream}.
     *
     * @return an InputStream
     * @throws IOException if fails to access the inputStream
     */
    public InputStream getInputStream() throws IOException;
}
