/*
 * Reads a list's stored elements from a JSON object whose "payload" array holds entries with "uid"
 * and "payload" strings. In LOCAL_ONLY mode they come from a file in private storage; in any other
 * mode they come from a POST to the cloud's retrieveList path. iterator authenticates first when
 * needed, then readList picks the source, parses the whole array and returns this reader as the
 * iterator. Each next call deserializes one entry into a ListDataSkel and hands it to the
 * observable, optionally registering it with the SSE processor. jsonArray, index and size form a
 * cursor that each readList resets.
 */
package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.charm.down.common.PlatformFactory;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.gluoncloud.OperationMode;
import com.gluonhq.connect.provider.ListDataReader;
import com.gluonhq.connect.provider.RestClient;
import com.gluonhq.connect.source.FileDataSource;
import com.gluonhq.connect.source.IODataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;

/**
 * The reader is its own iterator, so readList returns this and the cursor fields drive hasNext and
 * next.
 */
public class GluonCloudListReaderImpl<E> implements ListDataReader<E>, Iterator<E> {

    private static final Logger LOGGER = Logger.getLogger(GluonCloudListReaderImpl.class.getName());

    private static final JsonBuilderFactory builderFactory = Json.createBuilderFactory(null);
    private static final JsonReaderFactory readerFactory = Json.createReaderFactory(null);
    private static final JsonWriterFactory writerFactory = Json.createWriterFactory(null);

    private JsonArray jsonArray;
    /**
     * Both stay 0 until a read, so hasNext is false before readList has run.
     */
    private int index = 0;
    private int size = 0;
    
    private final GluonObservableListImpl<E> observable;
    private final IncomingSseProcessor sseProcessor;
    private final OperationMode operationMode;
    private IODataSource inputDataSource;
    
    public GluonCloudListReaderImpl(GluonObservableListImpl<E> observable, IncomingSseProcessor sseProcessor) {
        // Defaults to CLOUD_FIRST, which is not LOCAL_ONLY, so readList uses the REST source.
        this(observable, sseProcessor, OperationMode.CLOUD_FIRST);
    }
    
    public GluonCloudListReaderImpl(GluonObservableListImpl<E> observable, IncomingSseProcessor sseProcessor, OperationMode mode) {
        this.observable = observable;
        this.sseProcessor = sseProcessor;
        operationMode = mode;
    }
    
    @Override
    public GluonObservableList<E> newGluonObservableList() {
        return observable;
    }

    @Override
    public E next() {
        ListDataSkel<E> listDataSkel = new ListDataSkel<>();
        // Takes the entry at the current index and advances it; these lines run outside the try,
        // so a missing "uid" or "payload" key throws to the caller instead of being logged.
        JsonObject jsonObject = jsonArray.getValuesAs(JsonObject.class).get(index++);
        listDataSkel.setUid(jsonObject.getString("uid"));
        listDataSkel.setPayload(jsonObject.getString("payload"));
        try {
            E e = observable.getMetadata().deserialize(listDataSkel.getPayload());
            listDataSkel.setObject(e);
            
            // Reached only after deserialization succeeds; a failing entry is logged and skipped
            // while the index still moves on.
            observable.addLocalDataSkel(listDataSkel);
            if (observable.isObjectReadThrough()) {
                sseProcessor.registerObjectFromList(listDataSkel.getUid(), observable);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to parse payload for list element: " + listDataSkel.getPayload(), ex);
        }
        
        // Always returns null; deserialized elements reach callers only through the observable's
        // local skeletons.
        return null;
    }

    @Override
    public boolean hasNext() {
        return index < size;
    }

    @Override
    public Iterator<E> iterator() throws IOException {
        // Already authenticated, so the read runs directly on the calling thread.
        if (observable.getGluonClient().isAuthenticated()) {
            return readList();
        }
        
        // Otherwise authentication is started on the JavaFX application thread and the read runs
        // inside its callback, while this thread blocks on the future until that happens.
        final Callable<Iterator<E>> callable = () -> readList();
        FutureTask<Iterator<E>> future = new FutureTask<>(callable);
        Platform.runLater(() -> {
            observable.getGluonClient().authenticate(() -> {
                future.run();
                return future.get();
            });
        });
        
        try {
            // When waiting or the read fails, the error is thrown on.
            return future.get();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Retrieving from future timed out.", e);
            // An ExecutionException is unwrapped so the IOException carries the read's own cause;
            // any other exception, such as an interruption, is wrapped as is.
            throw new IOException(e instanceof ExecutionException ? e.getCause() : e);
        }
    }
    
    /**
     * Picks the source by mode, then parses the whole document before any element is returned;
     * try-with-resources closes the reader afterwards.
     */
    final Iterator<E> readList() throws IOException {
        if (operationMode == OperationMode.LOCAL_ONLY) {
            createFileDataSource();
        } else {
            createRestDataSource();
        }
        
        try (JsonReader reader = readerFactory.createReader(new InputStreamReader(inputDataSource.getInputStream(), "UTF-8"))) {
            JsonObject jsonObject = reader.readObject();
            jsonArray = jsonObject.getJsonArray("payload");
        }
        // Resetting the cursor lets one reader be read again; for example, a three-entry array
        // gives size 3 and three next calls.
        index = 0;
        size = jsonArray.size();
        
        return this;
    }

    private void createFileDataSource() throws IOException {
        try {
            File privateStorage = PlatformFactory.getPlatform().getPrivateStorage();
            File listContent = new File(privateStorage, observable.getIdentifier());
            // A missing file is created holding an empty payload array, so a first local read
            // yields zero elements instead of failing.
            if (! listContent.exists()) {
                if (listContent.createNewFile()) {
                    JsonObject initialListObject = builderFactory.createObjectBuilder()
                            .add("payload", builderFactory.createArrayBuilder()).build();
                    try (JsonWriter writer = writerFactory.createWriter(new OutputStreamWriter(new FileOutputStream(listContent), "UTF-8"))) {
                        writer.writeObject(initialListObject);
                    }
                }
            }
            inputDataSource = new FileDataSource(listContent);
        } catch (IOException ex) {
            // Logged and passed on, so the read fails rather than reading an unset or stale source.
            LOGGER.log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    private void createRestDataSource() {
        RestClient restClient = RestClient.create()
                .method("POST")
                .host(observable.getGluonClient().getHost())
                .path("/client/retrieveList")
                .formParam("identifier", observable.getIdentifier())
                .queryParam("accept-encoding", "gzip")
                .consumerKey(observable.getGluonClient().getCredentials().getKey())
                .consumerSecret(observable.getGluonClient().getCredentials().getSecret());
        
        // SSE parameters are sent only when some read-through is on; object read-through alone
        // sends them without registering the list.
        if (observable.isObjectReadThrough() || observable.isListReadThrough()) {
            try {
                String sseIdentifier = sseProcessor.getSseIdentifier();
                restClient
                        .formParam("sseIdentifier", sseIdentifier)
                        .formParam("listReadThrough", String.valueOf(observable.isListReadThrough()))
                        .formParam("objectReadThrough", String.valueOf(observable.isObjectReadThrough()));
            } catch (IOException ex) {
                // A failure getting the SSE identifier does not stop the request: it is built
                // without SSE parameters, and the observable is set to FAILED on the JavaFX
                // thread.
                Platform.runLater(() -> {
                    observable.setException(ex);
                    observable.setState(ConnectState.FAILED);
                });
            }
            // List registration happens whether or not the SSE identifier was obtained.
            if (observable.isListReadThrough()) {
                sseProcessor.registerList(observable);
            }
        }

        // readList reads the response through this source's input stream.
        inputDataSource = restClient.createRestDataSource();
    }
    
}
