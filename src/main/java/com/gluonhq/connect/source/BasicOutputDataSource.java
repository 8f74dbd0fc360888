package com.gluonhq.connect.source;

import java.io.OutputStream;

/**
 * OutputDataSource implementation based on an {@link OutputStream}.
 */
public class BasicOutputDataSource implements OutputDataSource {

    private OutputStream outputStream;
    
    /**
     * Sets the given {@link OutputStream}
     * @param outputStream OutputStream
     */
    public BasicOutputDataSource(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Every call returns the same stream given to the constructor, which may be null; nothing is
     * opened here.
     */
    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }  
}
