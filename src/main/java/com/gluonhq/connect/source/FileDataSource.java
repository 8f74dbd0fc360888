package com.gluonhq.connect.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file as data source: every call opens a new stream; the output stream replaces the content.
 */
public class FileDataSource implements IODataSource {

    private final File file;

    public FileDataSource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // FileOutputStream without append truncates the file when it opens, so the old content is
        // gone even if nothing is written.
        return new FileOutputStream(file);
    }
}
