/*
 * Reads one object from a REST data source's reply body. Each readObject call opens the source's
 * stream once and closes it when it returns or throws. A String target gets the body as UTF-8
 * text; any other class gets the body parsed as JSON and converted by the metadata that
 * SerializationUtils.createMetadata builds for it on that call.
 */
package com.gluonhq.impl.connect.provider;

import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.provider.ObjectDataReader;
import com.gluonhq.connect.source.RestDataSource;
import com.gluonhq.impl.connect.converter.JsonUtil;
import com.gluonhq.impl.connect.gluoncloud.metadata.SerializationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.json.JsonReader;

/**
 * Reads the body of a REST reply as an object: for String the whole body text, else a JSON
 * object converted to the class.
 */
public class RestObjectDataReader<T> implements ObjectDataReader<T> {

    private final RestDataSource restDataSource;
    private final Class<T> objectClass;

    public RestObjectDataReader(RestDataSource restDataSource, Class<T> objectClass) {
        this.restDataSource = restDataSource;
        this.objectClass = objectClass;
    }

    public RestDataSource getRestDataSource() {
        return restDataSource;
    }

    @Override
    public GluonObservableObject<T> newGluonObservableObject() {
        return new GluonObservableObject<>();
    }

    @Override
    public T readObject() throws IOException {
        // try-with-resources closes the stream even when reading or conversion fails.
        try (InputStream in = restDataSource.getInputStream()) {
            if (objectClass == String.class) {
                return objectClass.cast(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            try (JsonReader reader = JsonUtil.createJsonReader(in)) {
                // JsonReader.readObject needs a JSON object at the top level and throws for an
                // array or scalar body.
                return SerializationUtils.createMetadata(objectClass).deserialize(reader.readObject());
            }
        }
    }
}
