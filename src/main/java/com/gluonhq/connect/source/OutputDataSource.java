package com.gluonhq.connect.source;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Abstraction layer to provide an OutputStream from a given data source.
 */
public interface OutputDataSource {

    /**
     * Returns an object of class {@link OutputStream}.
     *
     * @return an OutputStream
     * @throws IOException if fails to access the outputStream
     */
    public OutputStream getOutputStream() throws IOException;
}
