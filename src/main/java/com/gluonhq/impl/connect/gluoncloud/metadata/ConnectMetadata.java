/*
 * Contract for converting instances of T to and from JSON objects, reading and writing single
 * named fields, and exposing the JavaFX observable values and lists an instance holds, keyed by
 * name.
 */
package com.gluonhq.impl.connect.gluoncloud.metadata;

import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public interface ConnectMetadata<T> {
    
    Class<T> getTargetClass();
    
    Map<String,ObservableValue> getObservables(T target);
    
    Map<String,ObservableList> getObservableLists(T target);
    
    T instantiate(Map<String, JsonObject> fieldMap);
    
    Object getFieldValue(String name, T t);
    
    Object deserializeField(String name, JsonObject jsonObject);
    
    JsonObject serializeField(String name, T t);
    
    /**
     * Implementations apply the value stored under the given name in the JSON object to an
     * existing instance, or ignore the call when they cannot update one.
     */
    void addToObject(String name, JsonObject jsonObject, T t); 
    
    void addToJson(JsonObjectBuilder jsonObjectBuilder, String name, T t); 
    
    T deserialize(JsonObject jsonObject);
    
    T deserialize(String object);
    
    JsonObject serialize(T t);
}
