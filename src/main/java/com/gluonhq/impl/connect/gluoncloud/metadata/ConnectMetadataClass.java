/*
 * Maps a plain Java class to JSON by reflection over a list of Field objects that callers fill
 * through getFields(), as ConnectObjectIntrospector does. Serializing walks every registered field
 * in list order and hands each to SerializationUtils. Deserializing first builds an instance with
 * the no-argument constructor, then reads each JSON key that names a registered field into it.
 * Names without a registered field are skipped, and reflection failures are logged as warnings
 * instead of being thrown. addToObject defers its write to the JavaFX application thread.
 */
package com.gluonhq.impl.connect.gluoncloud.metadata;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import javax.json.Json;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class ConnectMetadataClass<T> implements ConnectMetadata<T> {
    
    private static final Logger LOG = Logger.getLogger(ConnectMetadataClass.class.getName());
            
    private final Class<T> targetClass;
    /**
     * Mutable list, exposed as is by getFields(). Only fields in it are read, written or reported,
     * and its order is the order in which serialize writes them.
     */
    private final List<Field> fields = new ArrayList<>();
    private final JsonReaderFactory readerFactory;
    private final JsonBuilderFactory builderFactory;
    
    public ConnectMetadataClass(Class<T> targetClass) {
        this.targetClass = targetClass;
        // A null configuration map asks JSON-P for its default reader and builder settings.
        readerFactory = Json.createReaderFactory(null);
        builderFactory = Json.createBuilderFactory(null);
    }

    /**
     * Returns null, after logging, when the class cannot be instantiated, for example when it is
     * abstract or its no-argument constructor is not accessible.
     */
    private T instantiateObject() {
        T t = null;
        try {
            t = getTargetClass().newInstance();
        } catch (InstantiationException e) {
            LOG.log(Level.WARNING, "Failed to construct an instance of class " + getTargetClass(), e);
        } catch (IllegalAccessException e) {
            LOG.log(Level.WARNING, "Failed to construct an instance of class " + getTargetClass(), e);
        }
        return t;
    }
    
    @Override
    public Class<T> getTargetClass() {
        return targetClass;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Compares declared types with equals, so subtypes do not match: asking for
     * ObservableValue.class does not return a field declared as StringProperty.
     */
    public List<Field> getFields(Class<?> type) {
        List<Field> fieldsByType = new ArrayList<>();
        for (Field field : fields) {
            if (type.equals(field.getType())) {
                fieldsByType.add(field);
            }
        }
        return fieldsByType;
    }

    /**
     * Linear scan that returns the first field with this name, or null if there is none. A null
     * name throws NullPointerException.
     */
    public Field getFieldByName(String name) {
        for (Field field : fields) {
            if (name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Map<String, ObservableValue> getObservables(T target) {
        Map<String,ObservableValue> observables = new HashMap<>();
        
        for (Field field : fields) {
            // Tests the declared type, so a StringProperty field is included while String and
            // ObservableList fields are not. The stored value may be null if the field was never
            // assigned.
            if (ObservableValue.class.isAssignableFrom(field.getType())) {
                try {
                    observables.put(field.getName(), (ObservableValue)field.get(target));
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "Failed to get field "+field+" from object " + target, e);
                }
            }
        }
        return observables;

    }

    @Override
    public Map<String, ObservableList> getObservableLists(T target) {
        Map<String,ObservableList> observables = new HashMap<>();
        
        for (Field field : fields) {
            // Same scan as getObservables, but for fields whose declared type is an ObservableList
            // or a subtype of it.
            if (ObservableList.class.isAssignableFrom(field.getType())) {
                try {
                    observables.put(field.getName(), (ObservableList)field.get(target));
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "Failed to get field "+field+" from object " + target, e);
                }
            }
        }
        return observables;
        
    }

    @Override
    public T instantiate(Map<String, JsonObject> fieldMap) {
        T t = instantiateObject();
        
        // JSON keys that name no registered field are ignored. The whole JSON object for each name
        // is passed to SerializationUtils, together with the matching field.
        for (String fieldName : fieldMap.keySet()) {
            Field field = getFieldByName(fieldName);
            if (field != null) {
                try {
                    SerializationUtils.readProperty(fieldMap.get(fieldName), field, t);
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "Failed to set field "+field+" on object " + t, e);
                }
            }
        }
        return t;
    }
    
    @Override
    public Object getFieldValue(String fieldName, T object) {
        // Access failures are logged and result in null.
        Field field = getFieldByName(fieldName);
        try {
            return SerializationUtils.getProperty(field, object);
        } catch (IllegalAccessException ex) {
            LOG.log(Level.WARNING, "Failed to get field "+field+" on object " + object, ex);
        }
        return null;
    }
    
    @Override
    public Object deserializeField(String fieldName, JsonObject jsonObject) {
        Field field = getFieldByName(fieldName);
        if (field != null) {
            return SerializationUtils.readObject(jsonObject, field.getName(), field.getType());
        }
        return null;
    }

    @Override
    public JsonObject serializeField(String fieldName, T object) {
        // Builds a JSON object holding only this field, written through addToJson. Returns null
        // for an unknown name.
        Field field = getFieldByName(fieldName);
        if (field != null) {
            JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
            addToJson(jsonObjectBuilder, fieldName, object);
            return jsonObjectBuilder.build();
        }
        return null;
    }
    
    @Override
    public void addToObject(String fieldName, JsonObject jsonObject, T object) {
        Field field = getFieldByName(fieldName);
        if (field != null) {
            // The write runs later on the JavaFX application thread, so the object is unchanged
            // when this method returns. Property listeners fire on that thread, and the JavaFX
            // toolkit must already be running.
            Platform.runLater(() -> {
                try {
                    SerializationUtils.readProperty(jsonObject, field, object);
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "Failed to set field " + field + " on object " + object, e);
                }
            });
        }
    }

    @Override
    public void addToJson(JsonObjectBuilder jsonObjectBuilder, String fieldName, T object) {
        Field field = getFieldByName(fieldName);
        if (field != null) {
            try {
                SerializationUtils.writeProperty(jsonObjectBuilder, field, object);
            } catch (IllegalAccessException e) {
                LOG.log(Level.WARNING, "Failed to get field "+field+" from object " + object, e);
            }
        }
    }

    @Override
    public T deserialize(JsonObject jsonObject) {
        // Returns null when instantiation fails. Otherwise it copies each JSON key that matches a
        // registered field.
        T t = instantiateObject();
        if (t != null) {
            for (String key : jsonObject.keySet()) {
                Field field = getFieldByName(key);
                if (field != null) {
                    try {
                        SerializationUtils.readProperty(jsonObject, field, t);
                    } catch (IllegalAccessException e) {
                        LOG.log(Level.WARNING, "Failed to set field "+field+" on object " + t, e);
                    }
                }
            }
        }
        return t;
    }

    @Override
    public T deserialize(String json) {
        // This instance only checks that the class can be constructed. The result is replaced by
        // the one built in deserialize(JsonObject). Input that does not parse as a JSON object
        // makes readObject throw, and the try-with-resources block still closes the reader.
        T t = instantiateObject();
        if (t != null) {
            try (JsonReader jsonReader = readerFactory.createReader(new StringReader(json))) {
                JsonObject jsonObject = jsonReader.readObject();
                t = deserialize(jsonObject);
            }
        }
        return t;
    }
    
    @Override
    public JsonObject serialize(T object) {
        // Writes every registered field. A field that cannot be read is logged and left out of the
        // result.
        JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
        for (Field field : getFields()) {
            try {
                SerializationUtils.writeProperty(jsonObjectBuilder, field, object);
            } catch (IllegalAccessException e) {
                LOG.log(Level.WARNING, "Failed to get field "+field+" from object " + object, e);
            }
        }
        return jsonObjectBuilder.build();
    }
    
 }
