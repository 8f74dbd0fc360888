/*
 * Stores, updates, adds to a list or removes a single object, either through a POST-based REST
 * data source or in JSON files in the platform's private storage, as chosen by the inherited
 * operationMode. writeObject and removeObject run their work at once when the client is
 * authenticated. Otherwise they queue authentication on the FX thread and block on a FutureTask
 * that the authentication callback runs. write and remove then dispatch on the mode. Cloud
 * variants set a path and form parameters on the REST source and return what the inherited
 * readObject yields. Local variants rewrite a file whose entries carry "payload" and "uid" keys.
 */
package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.charm.down.common.PlatformFactory;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.gluoncloud.OperationMode;
import com.gluonhq.connect.provider.ObjectDataRemover;
import com.gluonhq.connect.provider.ObjectDataWriter;
import com.gluonhq.connect.provider.RestClient;
import com.gluonhq.connect.source.FileDataSource;
import com.gluonhq.connect.source.IODataSource;
import com.gluonhq.connect.source.RestDataSource;
import com.gluonhq.impl.connect.gluoncloud.metadata.SerializationUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;

/**
 * Writer and remover for one observable object; setUsageType and setListIdentifier must be called
 * before writing, because they choose the endpoint, the form parameters and the local file layout.
 */
public class GluonCloudObjectDataWriterImpl<T> extends GluonCloudObjectDataReaderImpl<T> implements ObjectDataRemover<T>, ObjectDataWriter<T> {

    private static final Logger LOGGER = Logger.getLogger(GluonCloudObjectDataWriterImpl.class.getName());

    /**
     * Only decides the write path: STORE and UPDATE send the whole object under its own
     * identifier, ADD_TO_LIST appends it to the list named by listIdentifier.
     */
    private UsageType usageType = UsageType.STORE;

    /**
     * Null means a standalone object; otherwise it is both the list's cloud identifier and the
     * local list file's name, and it switches removal to list removal.
     */
    private String listIdentifier;

    // local file backing the list identified by listIdentifier
    private IODataSource ioListDataSource;

    /**
     * Factories built with a null configuration, that is with default settings, shared by all
     * instances for reading and writing list files.
     */
    private static final JsonBuilderFactory builderFactory = Json.createBuilderFactory(null);
    private static final JsonReaderFactory readerFactory = Json.createReaderFactory(null);
    private static final JsonWriterFactory writerFactory = Json.createWriterFactory(null);

    /**
     * Defaults to CLOUD_FIRST, so writes and removals go through the REST source.
     */
    public GluonCloudObjectDataWriterImpl(GluonObservableObjectImpl<T> observable, IncomingSseProcessor sseProcessor) {
        this(observable, sseProcessor, OperationMode.CLOUD_FIRST);
    }

    public GluonCloudObjectDataWriterImpl(GluonObservableObjectImpl<T> observable, IncomingSseProcessor sseProcessor, OperationMode mode) {
        super(observable, sseProcessor, mode);
    }

    /**
     * Passes a null observable to the superclass: a remover of any object that removeObject is
     * given.
     */
    public GluonCloudObjectDataWriterImpl(IncomingSseProcessor sseProcessor, OperationMode mode) {
        super(null, sseProcessor, mode);
    }

    public void setUsageType(UsageType usageType) {
        this.usageType = usageType;
    }

    public void setListIdentifier(String listIdentifier) {
        this.listIdentifier = listIdentifier;
    }

    /**
     * Builds a POST client from the observable's client host and credentials; the path and form
     * parameters are added later, per operation.
     */
    @Override
    protected void createRestDataSource() {
        RestClient restClient = RestClient.create().method("POST")
                .host(observable.getGluonClient().getHost())
                .consumerKey(observable.getGluonClient().getCredentials().getKey())
                .consumerSecret(observable.getGluonClient().getCredentials().getSecret());

        // For read-through objects the SSE identifier is sent along, and the observable is
        // registered with the processor even when fetching the identifier failed. The failure is
        // only reported on the FX thread, and the data source is still created.
        if (observable.isReadThrough()) {
            try {
                String sseIdentifier = sseProcessor.getSseIdentifier();
                restClient.formParam("sseIdentifier", sseIdentifier);
            } catch (IOException ex) {
                Platform.runLater(() -> {
                    observable.setException(ex);
                    observable.setState(ConnectState.FAILED);
                });
            }
            sseProcessor.registerObject(observable);
        }

        inputDataSource = restClient.createRestDataSource();
    }

    /**
     * Points ioListDataSource at the file named by listIdentifier in private storage. A missing
     * file is first created holding {"payload":[]}; an existing file is left as it is. Any
     * IOException is logged and thrown on.
     */
    private void createListDataSource() throws IOException {
        try {
            File privateStorage = PlatformFactory.getPlatform().getPrivateStorage();
            File listContent = new File(privateStorage, listIdentifier);
            if (!listContent.exists() && listContent.createNewFile()) {
                JsonObject initialListObject = builderFactory.createObjectBuilder()
                        .add("payload", builderFactory.createArrayBuilder())
                        .build();
                try (JsonWriter writer = writerFactory.createWriter(new OutputStreamWriter(new FileOutputStream(listContent), "UTF-8"))) {
                    writer.writeObject(initialListObject);
                }
            }
            ioListDataSource = new FileDataSource(listContent);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    @Override
    public Optional<T> writeObject(T object) throws IOException {
        // check authenticated?
        if (observable.getGluonClient().isAuthenticated()) {
            return write(object);
        }

        // not authenticated yet: authenticate first on the FX thread
        Callable<Optional<T>> callable = () -> write(object);
        FutureTask<Optional<T>> future = new FutureTask<>(callable);
        // Authentication runs on the FX thread; the write runs inside its callback, which releases
        // the wait below.
        Platform.runLater(() -> observable.getGluonClient().authenticate(() -> {
            // Running the future here, inside the authentication callback, releases the caller's
            // get below. The get on this line then returns at once, handing the result, or the
            // write's failure wrapped in ExecutionException, back to the callback.
            future.run();
            return future.get();
        }));

        try {
            // Blocks the calling thread until the future yields. Any exception is logged and
            // thrown on, the write's own error unwrapped.
            return future.get();
        } catch (Exception e) {
            // Thread may be interrupted or future may time out.
            LOGGER.log(Level.SEVERE, "Retrieving from future timed out.", e);
            throw new IOException(e instanceof ExecutionException ? e.getCause() : e);
        }
    }

    /**
     * Any mode other than the two cases listed returns empty without writing.
     */
    private Optional<T> write(T object) throws IOException {
        switch (operationMode) {
            case CLOUD_FIRST:
                return writeGluonCloudObject(object);
            case LOCAL_ONLY:
                return writeLocalObject(object);
        }

        return Optional.empty();
    }

    /**
     * The endpoint is "/client/" plus the usage path, for example "/client/addToList" for
     * ADD_TO_LIST.
     */
    private Optional<T> writeGluonCloudObject(T object) throws IOException {
        RestDataSource restDataSource = (RestDataSource) getIODataSource();
        restDataSource.setPath("/client/" + usageType.path);

        switch (usageType) {
            case STORE:
            case UPDATE:
                // The serialized object goes in "target"; STORE and UPDATE key it by the
                // observable's identifier and add listIdentifier only when one is set.
                restDataSource.addFormParam("target", SerializationUtils.serializeToString(observable.getMetadata().serialize(object)));
                restDataSource.addFormParam("identifier", observable.getIdentifier());
                if (listIdentifier != null) {
                    restDataSource.addFormParam("listIdentifier", listIdentifier);
                }
                break;
            case ADD_TO_LIST:
                restDataSource.addFormParam("target", SerializationUtils.serializeToString(observable.getMetadata().serialize(object)));
                // For list additions the list is the "identifier" and the object's own identifier
                // moves to "objectIdentifier".
                restDataSource.addFormParam("identifier", listIdentifier);
                restDataSource.addFormParam("objectIdentifier", observable.getIdentifier());
                break;
        }

        // A null result from readObject becomes an empty Optional.
        return Optional.ofNullable(readObject());
    }

    private Optional<T> writeLocalObject(T object) throws IOException {
        switch (usageType) {
            case STORE:
            case UPDATE:
                // RecreateFile
                JsonObject toStore = Json.createObjectBuilder()
                        .add("payload", SerializationUtils.serializeToString(observable.getMetadata().serialize(object)))
                        .add("uid", observable.getIdentifier())
                        .build();
                // Closing the writer through try-with-resources flushes the single {"payload":
                // serialized string, "uid": identifier} object to the source's output stream.
                try (Writer writer = new BufferedWriter(new OutputStreamWriter(getIODataSource().getOutputStream(), "UTF-8"))) {
                    writer.write(toStore.toString());
                }
                break;
            case ADD_TO_LIST:
                try {
                    // Reads the entire list, copies each existing entry, appends the new one and
                    // writes the whole list back. The reader is closed before the writer opens the
                    // same file. No uid check is made, so adding "b" to a list holding uid "a"
                    // gives two entries, and adding "a" again gives a second "a" entry.
                    createListDataSource();
                    JsonArrayBuilder jab = builderFactory.createArrayBuilder();
                    try (JsonReader reader = readerFactory.createReader(new InputStreamReader(ioListDataSource.getInputStream(), "UTF-8"))) {
                        JsonObject jsonObject = reader.readObject();
                        JsonArray jsonArray = jsonObject.getJsonArray("payload");
                        // A file without a "payload" array is treated as an empty list.
                        if (jsonArray != null) {
                            for (JsonValue candidate : jsonArray) {
                                jab.add(candidate);
                            }
                        }
                        JsonObject newObj = builderFactory.createObjectBuilder()
                                .add("payload", SerializationUtils.serializeToString(observable.getMetadata().serialize(object)))
                                .add("uid", observable.getIdentifier())
                                .build();
                        jab.add(newObj);
                    }

                    try (JsonWriter writer = writerFactory.createWriter(new OutputStreamWriter(ioListDataSource.getOutputStream(), "UTF-8"))) {
                        writer.write(builderFactory.createObjectBuilder().add("payload", jab).build());
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Failed to completely add object " + observable.getIdentifier() + " to list " + listIdentifier, e);
                    throw new IOException(e);
                }
                break;
        }

        // The passed object is returned once it is stored; a failure above is thrown.
        return Optional.of(object);
    }

    /**
     * Observables that are not GluonObservableObjectImpl are not removed; the method returns empty
     * for them.
     */
    @Override
    public Optional<T> removeObject(GluonObservableObject<T> observable) throws IOException {
        // check authenticated and/or prompt for authentication
        if (observable instanceof GluonObservableObjectImpl) {
            GluonObservableObjectImpl<T> gluonObservable = (GluonObservableObjectImpl<T>) observable;
            // the object to remove is the one given, not the one this writer was made with
            if (this.observable != gluonObservable) {
                this.observable = gluonObservable;
                inputDataSource = null;
            }
            if (gluonObservable.getGluonClient().isAuthenticated()) {
                // Removes the observable's current value; the cloud path ignores it and uses only
                // the identifier.
                return remove(gluonObservable.get());
            }

            Callable<Optional<T>> callable = () -> remove(gluonObservable.get());
            FutureTask<Optional<T>> future = new FutureTask<>(callable);
            // As in writeObject, the remove runs inside the authentication callback.
            Platform.runLater(() -> gluonObservable.getGluonClient().authenticate(() -> {
                future.run();
                return future.get();
            }));

            try {
                // Same as in writeObject: any exception is thrown on.
                return future.get();
            } catch (Exception e) {
                // Thread may be interrupted or future may time out.
                LOGGER.log(Level.SEVERE, "Retrieving from future timed out.", e);
                throw new IOException(e instanceof ExecutionException ? e.getCause() : e);
            }
        }

        return Optional.empty();
    }

    /**
     * As in write, an unlisted mode returns empty and removes nothing.
     */
    private Optional<T> remove(T object) throws IOException {
        switch (operationMode) {
            case CLOUD_FIRST:
                return removeGluonCloudObject();
            case LOCAL_ONLY:
                return removeLocalObject(object);
        }

        return Optional.empty();
    }

    /**
     * With a list set, only the list entry is removed, by list and object identifier. Otherwise
     * the object is deleted, and the SSE registration made in createRestDataSource is undone for
     * read-through objects.
     */
    private Optional<T> removeGluonCloudObject() throws IOException {
        RestDataSource restDataSource = (RestDataSource) getIODataSource();

        if (listIdentifier != null) {
            restDataSource.setPath("/client/removeFromList");
            restDataSource.addFormParam("identifier", listIdentifier);
            restDataSource.addFormParam("objectIdentifier", observable.getIdentifier());
        } else {
            restDataSource.setPath("/client/deleteObject");
            restDataSource.addFormParam("identifier", observable.getIdentifier());

            if (observable.isReadThrough()) {
                sseProcessor.unregisterObject(observable.getIdentifier());
            }
        }

        return Optional.ofNullable(readObject());
    }

    private Optional<T> removeLocalObject(T object) throws IOException {
        // remove from the local list, or delete the object's file

        if (listIdentifier != null) {
            // remove object from list
            try {
                // Creating the list file first means removing from a list that has no file yet
                // writes back an empty list.
                createListDataSource();
                JsonArrayBuilder jab = builderFactory.createArrayBuilder();

                try (JsonReader reader = readerFactory.createReader(new InputStreamReader(ioListDataSource.getInputStream(), "UTF-8"))) {
                    JsonObject jsonObject = reader.readObject();
                    JsonArray jsonArray = jsonObject.getJsonArray("payload");
                    if (jsonArray != null) {
                        // Every list entry must be a JSON object with a string "uid". Otherwise
                        // getString throws before the writer below is opened, so the outer catch
                        // throws the failure on and the file is never rewritten.
                        for (JsonObject candidate : jsonArray.getValuesAs(JsonObject.class)) {
                            String uid = candidate.getString("uid");
                            // Each entry whose uid matches is dropped, so duplicates go together:
                            // uids a, b, a with "a" removed leave only b.
                            if (!uid.equals(observable.getIdentifier())) {
                                jab.add(candidate);
                            }
                        }
                    }
                }

                // The reader has been closed above, so the whole filtered list replaces the file's
                // content here.
                try (JsonWriter writer = writerFactory.createWriter(new OutputStreamWriter(ioListDataSource.getOutputStream(), "UTF-8"))) {
                    writer.write(builderFactory.createObjectBuilder().add("payload", jab).build());
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Failed to completely remove object " + observable.getIdentifier() + " from list " + listIdentifier, e);
                throw new IOException(e);
            }
        } else {
            // deleteFile
            FileDataSource fileDataSource = (FileDataSource) getIODataSource();
            if (!fileDataSource.getFile().delete()) {
                LOGGER.log(Level.WARNING, "Failed to delete object " + object + " from FileDataSource " + fileDataSource.getFile() + ".");
            }
        }

        // Local removal returns empty, whichever branch ran; a failed list removal is thrown.
        return Optional.empty();
    }


    /**
     * Each constant's path is the endpoint name appended to "/client/" in writeGluonCloudObject.
     */
    public enum UsageType {
        STORE("storeObject"),
        UPDATE("updateObject"),
        ADD_TO_LIST("addToList");

        private String path;

        UsageType(String path) {
            this.path = path;
        }
    }


}
