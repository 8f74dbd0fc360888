package com.gluonhq.connect.source;

/**
 * Abstraction layer to provide both input and output stream from a given data source.
 */
public interface IODataSource extends InputDataSource, OutputDataSource {
}
