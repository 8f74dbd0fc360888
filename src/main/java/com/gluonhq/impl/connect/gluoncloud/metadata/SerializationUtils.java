/*
 * Converts between javax.json values and the Java values of stored objects, and keeps no state of
 * its own. createMetadata chooses how a whole class is converted. readProperty and readObject fill
 * one field from a JSON member and narrow numbers to the field's declared type. writeProperty and
 * toJson go the other way and unwrap observable values first. toJava and toJson recurse through
 * nested objects and arrays, turning them into HashMaps and ArrayLists or back into JSON.
 */
package com.gluonhq.impl.connect.gluoncloud.metadata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * Converts between JSON and the values of stored objects: fields by name (properties and lists
 * filled in place), map entries, strings, numbers, booleans, lists and nested maps as plain JSON.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    /**
     * The conversion for a class: a string is stored as {"v": text}, a map by its entries, any
     * other class by its fields.
     */
    @SuppressWarnings("unchecked")
    public static <T> ConnectMetadata<T> createMetadata(Class<T> targetClass) {
        // The String check comes first. Any class assignable to Map, such as HashMap, is then
        // handled by its entries.
        if (targetClass == String.class) {
            return (ConnectMetadata<T>) new ConnectMetadataString();
        }
        if (Map.class.isAssignableFrom(targetClass)) {
            return (ConnectMetadata<T>) new ConnectMetadataMap();
        }
        // Every other class goes to field introspection, including collection classes that are not
        // maps.
        return new ConnectObjectIntrospector<>(targetClass).introspect();
    }

    public static String serializeToString(JsonObject json) {
        return json.toString();
    }

    /**
     * Sets the field from the member of its name, if the member is there.
     */
    @SuppressWarnings("unchecked")
    public static void readProperty(JsonObject json, Field field, Object target) throws IllegalAccessException {
        // An absent member leaves the field untouched. An explicit JSON null does not count as
        // absent: it reaches the code below as a null value.
        if (!json.containsKey(field.getName())) {
            return;
        }
        Object value = readObject(json, field.getName(), field.getType());
        // Properties and lists are updated in place rather than replaced, so the object the field
        // already holds stays the same.
        Object current = field.get(target);
        if (current instanceof WritableValue) {
            ((WritableValue<Object>) current).setValue(value);
        } else if (current instanceof List && value != null) {
            ((List<Object>) current).clear();
            ((List<Object>) current).addAll((List<Object>) value);
        } else if (value != null || !field.getType().isPrimitive()) {
            // Reached for plain fields, for a field whose current value is null, and for a list
            // field given JSON null, which sets it to null. A null is never assigned to a
            // primitive field, which keeps its value, since Field.set rejects null for a
            // primitive.
            field.set(target, value);
        }
    }

    public static Object getProperty(Field field, Object target) throws IllegalAccessException {
        // A property gives the value it holds; any other value is returned as it is.
        return unwrap(field.get(target));
    }

    /**
     * The member as a plain value of the given type (a property type gives the value it holds).
     */
    public static Object readObject(JsonObject json, String name, Class<?> type) {
        JsonValue value = json.get(name);
        // A missing member and a JSON null both give null.
        if (value == null || value.getValueType() == JsonValue.ValueType.NULL) {
            return null;
        }
        // Numbers are narrowed to the requested type. A JSON 3 read for an int field gives Integer
        // 3, and for a double field gives Double 3.0. A type matching none of these branches falls
        // through to the generic conversion.
        if (value instanceof JsonNumber) {
            JsonNumber number = (JsonNumber) value;
            if (isOf(type, double.class, Double.class, DoubleProperty.class)) {
                return number.doubleValue();
            } else if (isOf(type, float.class, Float.class, FloatProperty.class)) {
                // Float is read through doubleValue and then cast down.
                return (float) number.doubleValue();
            } else if (isOf(type, long.class, Long.class, LongProperty.class)) {
                return number.longValue();
            } else if (isOf(type, int.class, Integer.class, IntegerProperty.class)) {
                return number.intValue();
            }
        }
        // Strings, booleans, objects, arrays, and numbers for other types all take toJava's
        // conversion.
        Object plain = toJava(value);
        // toJava builds a plain ArrayList, so an ObservableList field gets an observable copy of
        // it.
        if (ObservableList.class.isAssignableFrom(type) && plain instanceof List) {
            return FXCollections.observableArrayList((List<?>) plain);
        }
        return plain;
    }

    public static void writeProperty(JsonObjectBuilder builder, Field field, Object target) throws IllegalAccessException {
        writeProperty(builder, field.getName(), field.get(target));
    }

    public static void writeProperty(JsonObjectBuilder builder, String name, Object value) {
        builder.add(name, toJson(value));
    }

    @SuppressWarnings("unchecked")
    public static void serializeJsonObjectToMap(JsonObject json, Map map) {
        // Each member is converted by toJava and put into the given map. Existing entries with the
        // same names are overwritten; others stay.
        json.forEach((name, value) -> map.put(name, toJava(value)));
    }

    public static Object deserializeMapInfo(JsonObject json) {
        // For a JSON object this gives a HashMap of its converted members.
        return toJava(json);
    }

    private static boolean isOf(Class<?> type, Class<?> primitive, Class<?> boxed, Class<?> property) {
        // A property type matches by assignability, so a subclass of IntegerProperty counts as an
        // int.
        return type == primitive || type == boxed || property.isAssignableFrom(type);
    }

    private static Object unwrap(Object value) {
        return value instanceof ObservableValue ? ((ObservableValue<?>) value).getValue() : value;
    }

    private static JsonValue toJson(Object value) {
        // A property is written as the value it holds.
        value = unwrap(value);
        if (value == null) {
            return JsonValue.NULL;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? JsonValue.TRUE : JsonValue.FALSE;
        } else if (value instanceof Float || value instanceof Double) {
            return Json.createValue(((Number) value).doubleValue());
        } else if (value instanceof Number) {
            return Json.createValue(((Number) value).longValue());
        } else if (value instanceof Map) {
            JsonObjectBuilder builder = Json.createObjectBuilder();
            ((Map<?, ?>) value).forEach((k, v) -> builder.add(k.toString(), toJson(v)));
            return builder.build();
        } else if (value instanceof Collection) {
            JsonArrayBuilder builder = Json.createArrayBuilder();
            ((Collection<?>) value).forEach(v -> builder.add(toJson(v)));
            return builder.build();
        }
        // Any other value, such as an enum constant, is written as its toString text.
        return Json.createValue(value.toString());
    }

    private static Object toJava(JsonValue value) {
        switch (value.getValueType()) {
            case STRING:
                return ((JsonString) value).getString();
            case NUMBER:
                JsonNumber number = (JsonNumber) value;
                // Integral numbers become Integer when the long and int values agree, otherwise
                // Long: 42 gives Integer 42, while 5000000000 gives Long. Non-integral numbers
                // give Double.
                return !number.isIntegral() ? (Object) number.doubleValue()
                        : number.longValue() == number.intValue() ? (Object) number.intValue() : (Object) number.longValue();
            case TRUE:
                return true;
            case FALSE:
                return false;
            case OBJECT:
                // Nested objects become HashMaps, so the order of their members is not kept.
                Map<String, Object> map = new HashMap<>();
                serializeJsonObjectToMap((JsonObject) value, map);
                return map;
            case ARRAY:
                List<Object> list = new ArrayList<>();
                ((JsonArray) value).forEach(v -> list.add(toJava(v)));
                return list;
            // Only NULL is left among the value types, and it gives null.
            default:
                return null;
        }
    }
}
