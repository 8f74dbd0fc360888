/*
 * Keeps one event stream at a time and routes its events to the registered objects and lists.
 * getSseIdentifier opens the stream on first use, takes the identifier from its first data line
 * and hands the reader to a daemon thread running read(). read() parses each later data line and
 * queues dispatch on the JavaFX thread. When read() ends it clears the identifier, so the next
 * getSseIdentifier opens a new stream.
 */
package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.connect.gluoncloud.GluonClient;
import com.gluonhq.connect.provider.RestClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

/**
 * The one event stream ({@code GET <host>/client/sse}) of a client, opened on first use. The
 * server names it in a first {@code event: id}; then each {@code data:} line is a JSON change
 * ({@code identifier}, {@code type}, {@code uid}, {@code payload}) that is applied, on the JavaFX
 * thread, to the object or list registered for it. When the stream ends the next use opens a new
 * one.
 */
public class IncomingSseProcessor {

    private static final Logger LOGGER = Logger.getLogger(IncomingSseProcessor.class.getName());

    private final GluonClient gluonClient;
    /**
     * Objects are keyed by identifier; a later registration under the same identifier replaces the
     * earlier one.
     */
    private final Map<String, GluonObservableObjectImpl<?>> objects = new ConcurrentHashMap<>();
    private final Map<String, GluonObservableListImpl<?>> lists = new ConcurrentHashMap<>();
    private final Map<String, GluonObservableListImpl<?>> listsByElement = new ConcurrentHashMap<>();
    /**
     * Null while no stream is open; it is read and written only under this object's lock.
     */
    private String sseIdentifier;

    public IncomingSseProcessor(GluonClient gluonClient) {
        this.gluonClient = gluonClient;
    }

    /**
     * Synchronized so that callers racing on first use open one stream, not several.
     */
    public synchronized String getSseIdentifier() throws IOException {
        if (sseIdentifier == null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(RestClient.create()
                    .host(gluonClient.getHost()).path("/client/sse")
                    .consumerKey(gluonClient.getCredentials().getKey())
                    .consumerSecret(gluonClient.getCredentials().getSecret())
                    .createRestDataSource().getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Lines before the first data line are skipped; "data: abc" yields the identifier
            // "abc" once the prefix is cut and the rest trimmed.
            while ((line = reader.readLine()) != null && !line.startsWith("data:")) {
                // skip up to the identifier
            }
            // The field stays null, so the next call tries again.
            if (line == null) {
                throw new IOException("Event stream closed before it was named");
            }
            String identifier = line.substring("data:".length()).trim();
            sseIdentifier = identifier;
            Thread thread = new Thread(() -> read(reader, identifier), "IncomingSseProcessor");
            // A daemon thread does not keep the JVM running while it waits on the stream.
            thread.setDaemon(true);
            thread.start();
        }
        return sseIdentifier;
    }

    public <T> void registerObject(GluonObservableObjectImpl<T> observable) {
        objects.put(observable.getIdentifier(), observable);
    }

    public <E> void registerList(GluonObservableListImpl<E> observable) {
        lists.put(observable.getIdentifier(), observable);
    }

    public <E> void registerObjectFromList(String uid, GluonObservableListImpl<E> observable) {
        listsByElement.put(uid, observable);
    }

    public void unregisterObject(String identifier) {
        objects.remove(identifier);
    }

    private void read(BufferedReader reader, String identifier) {
        try (reader) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("data:")) {
                    // Parsing happens on the reader thread; only dispatch is handed to the JavaFX
                    // thread, where the list and object methods run.
                    try (JsonReader jsonReader = Json.createReader(new StringReader(line.substring("data:".length())))) {
                        JsonObject event = jsonReader.readObject();
                        Platform.runLater(() -> dispatch(event));
                    }
                }
            }
        } catch (Exception e) {
            // A failed read or parse ends the loop; it is logged and then handled like a closed
            // stream.
            LOGGER.log(Level.WARNING, "Event stream " + identifier + " failed", e);
        }
        synchronized (this) {
            // The field is cleared only if it still names this stream, so an identifier set for
            // another stream is kept.
            if (identifier.equals(sseIdentifier)) {
                sseIdentifier = null;
            }
        }
    }

    private void dispatch(JsonObject event) {
        String identifier = event.getString("identifier");
        String uid = event.getString("uid");
        String payload = event.getString("payload");
        String type = event.getString("type");
        GluonObservableObjectImpl<?> object = objects.get(identifier);
        // LIST events find their list by identifier, all other events by element uid.
        GluonObservableListImpl<?> list = type.startsWith("LIST") ? lists.get(identifier) : listsByElement.get(uid);
        // An event whose target is not registered, or whose type matches no branch, is dropped.
        if (type.startsWith("OBJECT") && object != null) {
            // Only OBJECT_UPDATED passes its payload; any other OBJECT type sets the value to
            // null.
            object.update(type.equals("OBJECT_UPDATED") ? payload : null);
        } else if (type.equals("LIST_ADDED") && list != null) {
            list.added(uid, payload);
            if (list.isObjectReadThrough()) {
                // Registering the uid lets later ELEMENT_UPDATED events for this element reach the
                // list.
                listsByElement.put(uid, list);
            }
        } else if (type.equals("LIST_REMOVED") && list != null) {
            list.removed(uid);
        } else if (type.equals("ELEMENT_UPDATED") && list != null) {
            list.updated(uid, payload);
        }
    }
}
