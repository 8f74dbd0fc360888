/*
 * Treats a bare String as a JSON object holding it under the single key "v"; for example, "abc"
 * serializes to {"v":"abc"} and deserializes back to "abc". The value has no observables. The
 * field-level methods use the name they are given instead of "v".
 */
package com.gluonhq.impl.connect.gluoncloud.metadata;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import javax.json.Json;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class ConnectMetadataString implements ConnectMetadata<String> {
    
    private final JsonReaderFactory readerFactory;
    private final JsonBuilderFactory builderFactory;
    
    public ConnectMetadataString() {
        readerFactory = Json.createReaderFactory(null);
        builderFactory = Json.createBuilderFactory(null);
    }

    @Override
    public Class<String> getTargetClass() {
        return String.class;
    }

    @Override
    public Map<String, ObservableValue> getObservables(String target) {
        return new HashMap<>();
    }

    @Override
    public Map<String, ObservableList> getObservableLists(String target) {
        return new HashMap<>();
    }

    @Override
    public String instantiate(Map<String, JsonObject> fieldMap) {
        // Expects an entry "v" whose object also holds a string under "v". If either is missing, a
        // NullPointerException is thrown, from the null map lookup or from getString.
        return fieldMap.get("v").getString("v");
    }

    @Override
    public Object getFieldValue(String fieldName, String string) {
        // The field name is ignored, because the whole string is the only value.
        return string;
    }

    @Override
    public Object deserializeField(String fieldName, JsonObject jsonObject) {
        return jsonObject.getString(fieldName);
    }

    @Override
    public JsonObject serializeField(String fieldName, String string) {
        return builderFactory.createObjectBuilder().add(fieldName, string).build();
    }

    /**
     * A String is immutable, so there is nothing to update in place.
     */
    @Override
    public void addToObject(String fieldName, JsonObject jsonObject, String object) {
        
    }

    @Override
    public void addToJson(JsonObjectBuilder jsonObjectBuilder, String fieldName, String string) {
        jsonObjectBuilder.add(fieldName, string);
    }

    @Override
    public String deserialize(JsonObject jsonObject) {
        return jsonObject.getString("v");
    }

    @Override
    public String deserialize(String json) {
        // Parses the text and returns its "v" string. getString throws if "v" is absent or is not
        // a string.
        try (JsonReader jsonReader = readerFactory.createReader(new StringReader(json))) {
            JsonObject jsonObject = jsonReader.readObject();
            return jsonObject.getString("v");
        }
    }

    @Override
    public JsonObject serialize(String string) {
        return builderFactory.createObjectBuilder().add("v", string).build();
    }
    
}
