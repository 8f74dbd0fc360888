/*
 * Handles java.util.Map values, with map keys standing in for field names, so no reflection is
 * involved. Conversion of each value is delegated to SerializationUtils. serialize writes every
 * entry under key.toString(), and both deserialize methods and instantiate pour JSON objects into
 * a new HashMap.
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

public class ConnectMetadataMap implements ConnectMetadata<Map> {
    
    private final JsonReaderFactory readerFactory;
    private final JsonBuilderFactory builderFactory;
    
    public ConnectMetadataMap() {
        readerFactory = Json.createReaderFactory(null);
        builderFactory = Json.createBuilderFactory(null);
    }

    @Override
    public Class<Map> getTargetClass() {
        return Map.class;
    }

    @Override
    public Map<String, ObservableValue> getObservables(Map target) {
        Map<String,ObservableValue>  observables = new HashMap<>();
        for (Object entryObject : target.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            // Uses each value's runtime class, so every value must be non-null. Keys are cast to
            // String, so a key of another type throws ClassCastException.
            if (ObservableValue.class.isAssignableFrom(entry.getValue().getClass())) {
                observables.put((String) entry.getKey(), (ObservableValue) entry.getValue());
            }
        }
        return observables;
    }

    @Override
    public Map<String, ObservableList> getObservableLists(Map target) {
        Map<String,ObservableList>  observables = new HashMap<>();
        for (Object entryObject : target.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            if (ObservableList.class.isAssignableFrom(entry.getValue().getClass())) {
                observables.put((String) entry.getKey(), (ObservableList) entry.getValue());
            }
        }
        return observables;
    }

    @Override
    public Map instantiate(Map<String, JsonObject> fieldMap) {
        Map<String,Object> map = new HashMap<>();
        // The names in fieldMap are not used. Every JSON object in it is merged into the same new
        // map.
        for (JsonObject jsonObject : fieldMap.values()) {
            SerializationUtils.serializeJsonObjectToMap(jsonObject, map);
        }
        return map;
    }

    @Override
    public Object getFieldValue(String fieldName, Map map) {
        return map.get(fieldName);
    }

    @Override
    public Object deserializeField(String fieldName, JsonObject jsonObject) {
        // Reads the nested JSON object stored under fieldName.
        return SerializationUtils.deserializeMapInfo(jsonObject.getJsonObject(fieldName));
    }

    @Override
    public JsonObject serializeField(String fieldName, Map map) {
        Object object = map.get(fieldName);
        if (object != null) {
            JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
            SerializationUtils.writeProperty(jsonObjectBuilder, fieldName, object);
            return jsonObjectBuilder.build();
        }
        return null;
    }
       
    @Override
    public void addToObject(String fieldName, JsonObject jsonObject, Map map) {
        // Only updates a key that is already present, and reads the new value as the runtime class
        // of the current one. Unlike ConnectMetadataClass, it writes immediately on the caller's
        // thread.
        Object object = map.get(fieldName);
        if (object != null) {
            map.put(fieldName, SerializationUtils.readObject(jsonObject, fieldName, object.getClass()));
        }
    }

    @Override
    public void addToJson(JsonObjectBuilder jsonObjectBuilder, String fieldName, Map map) {
        Object object = map.get(fieldName);
        // Absent keys and null values are left out of the JSON.
        if (object != null) {
            SerializationUtils.writeProperty(jsonObjectBuilder, fieldName, object);
        }
    }

    @Override
    public Map deserialize(JsonObject jsonObject) {
        Map map = new HashMap<>();
        SerializationUtils.serializeJsonObjectToMap(jsonObject, map);
        return map;
    }

    @Override
    public Map deserialize(String json) {
        Map map = new HashMap<>();
        try (JsonReader jsonReader = readerFactory.createReader(new StringReader(json))) {
            JsonObject jsonObject = jsonReader.readObject();
            SerializationUtils.serializeJsonObjectToMap(jsonObject, map);
        }
        return map;
    }

    @Override
    public JsonObject serialize(Map map) {
        JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
        for (Object key : map.keySet()) {
            // Non-String keys become their string form; for example, an Integer key 7 is written
            // as "7".
            SerializationUtils.writeProperty(jsonObjectBuilder, key.toString(), map.get(key));
        }
        return jsonObjectBuilder.build();
    }
    
}
