package com.gluonhq.connect.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputDataSource implementation based on an {@link InputStream}.
 */
public class BasicInputDataSource implements InputDataSource {

    private InputStream inputStream;
    
    /**
     * Sets the given {@link InputStream}
     * @param inputStream InputStream
     */
    public BasicInputDataSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }
    
    /**
     * Every call returns the same stream given to the constructor, never a new one, and may return
     * null.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return inputStream;
    }
}
