package com.gluonhq.impl.connect.converter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.json.Json;
import javax.json.JsonReader;

public class JsonUtil {

    private JsonUtil() {
    }

    /**
     * Returns a reader of the UTF-8 JSON text in the stream, or null when there is no stream.
     */
    public static JsonReader createJsonReader(InputStream inputStream) {
        // The text is decoded as UTF-8 whatever the platform default charset is; a null stream
        // gives null rather than an exception.
        return inputStream == null ? null : Json.createReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    }
}
