/*
 * Checks that a FileDataSource in a temporary directory reads back exactly what was written. It
 * writes a longer content and then a shorter one, so leftover bytes from the first write would
 * show up if the second write did not replace the file.
 */
package com.gluonhq.connect.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDataSourceTest {

    @Test
    void writtenContentReadsBackAndIsReplacedOnRewrite(@TempDir Path dir) throws Exception {
        FileDataSource source = new FileDataSource(new File(dir.toFile(), "data.json"));
        for (String content : new String[] {"{\"a\":\"a longer first content\"}", "{}"}) {
            try (OutputStream out = source.getOutputStream()) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = source.getInputStream()) {
                assertEquals(content, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
