/*
 * Reads one object for a Gluon observable, either from a JSON file in the platform's private
 * storage or from a POST to the cloud's retrieveObject endpoint. The data source is built lazily
 * on first use and cached in inputDataSource. The operation mode decides between the file and REST
 * sources. readObject reads directly once the client is authenticated; otherwise it runs the read
 * inside the authentication callback and blocks the caller on a FutureTask. The response is
 * deserialized through the observable's metadata only when it carries a "uid" key.
 */
package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.charm.down.common.PlatformFactory;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.gluoncloud.OperationMode;
import com.gluonhq.connect.provider.ObjectDataReader;
import com.gluonhq.connect.provider.RestClient;
import com.gluonhq.connect.source.FileDataSource;
import com.gluonhq.connect.source.IODataSource;
import com.gluonhq.impl.connect.converter.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;

public class GluonCloudObjectDataReaderImpl<T> implements ObjectDataReader<T> {

    private static final Logger LOGGER = Logger.getLogger(GluonCloudObjectDataReaderImpl.class.getName());

    /**
     * Supplies the identifier sent with read-through requests and registers the observable for
     * server-sent notifications.
     */
    final IncomingSseProcessor sseProcessor;

    protected GluonObservableObjectImpl<T> observable;
    protected IODataSource inputDataSource;
    
    /**
     * Null when the two-argument constructor is used; any value other than LOCAL_ONLY, null
     * included, selects the REST source.
     */
    protected final OperationMode operationMode;

    public GluonCloudObjectDataReaderImpl(GluonObservableObjectImpl<T> observable, IncomingSseProcessor sseProcessor) {
        this(observable, sseProcessor, null);
    }
    
    public GluonCloudObjectDataReaderImpl(GluonObservableObjectImpl<T> observable, IncomingSseProcessor sseProcessor, OperationMode operationMode) {
        this.observable = observable;
        this.sseProcessor = sseProcessor;
        this.operationMode = operationMode;
    }

    @Override
    public GluonObservableObject<T> newGluonObservableObject() {
        return observable;
    }

    protected void createFileDataSource() {
        try {
            File privateStorage = PlatformFactory.getPlatform().getPrivateStorage();
            File objectContent = new File(privateStorage, observable.getIdentifier());
            // createNewFile returns true only when this call created the file, so existing content
            // is never overwritten.
            if (!objectContent.exists() && objectContent.createNewFile()) {
                // a newly created local object starts out as an empty JSON object
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(objectContent), "UTF-8")) {
                    writer.write("{}");
                }
            }
            inputDataSource = new FileDataSource(objectContent);
        } catch (IOException ex) {
            // On failure inputDataSource stays null, so the next getIODataSource call tries again.
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }
    
    protected void createRestDataSource(){
        RestClient restClient = RestClient.create().method("POST")
                .host(observable.getGluonClient().getHost())
                .path("/client/retrieveObject")
                .formParam("identifier", observable.getIdentifier())
                .queryParam("accept-encoding", "gzip")
                .consumerKey(observable.getGluonClient().getCredentials().getKey())
                .consumerSecret(observable.getGluonClient().getCredentials().getSecret());

        // If the SSE identifier can't be obtained, the failure is published on the JavaFX thread,
        // but the request is still built without it and the object is still registered.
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

            // register the object to receive notifications
            sseProcessor.registerObject(observable);
        }
        inputDataSource = restClient.createRestDataSource();        
    }

    @Override
    public T readObject() throws IOException {
        // When authenticated, the read runs on the calling thread.
        if (observable.getGluonClient().isAuthenticated()) {
            return read();
        } else {
            Callable<T> callable = new Callable<T>() {
               @Override
               public T call() {
                   return read();
               }
            };
            FutureTask<T> futureTask = new FutureTask<>(callable);
            // The task runs inside the authentication callback and returns its own result to it.
            // The caller waits in futureTask.get() until then, so this branch must not be entered
            // on the JavaFX thread, which runLater needs.
            Platform.runLater(() -> { 
                observable.getGluonClient().authenticate(() -> {
                    futureTask.run();
                    return futureTask.get();
                });
            });
            T result = null;
            try {
                // Any exception from get, including one thrown by read, is logged and null is
                // returned.
                result = futureTask.get();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Retrieving from future timed out.", ex);
            }
            return result;
        }
    }

    protected IODataSource getIODataSource(){
        // The source is created once and reused by later reads.
        if (inputDataSource == null) {
            if(operationMode == OperationMode.LOCAL_ONLY){
                createFileDataSource();
            } else {
                createRestDataSource();
            }
        }

        return inputDataSource;
    }

    /**
     * Expects a response such as {"uid": ..., "payload": "<serialized object>"}. The payload
     * string is passed to the metadata's deserializer. Without "uid" the result is null. Parse or
     * deserialization errors are logged with the payload read so far, and null is returned.
     */
    final T read() {
        T result = null;
        JsonString data = null;
        try (JsonReader reader = JsonUtil.createJsonReader(getIODataSource().getInputStream())) {
            if (reader != null) {
                JsonObject jsonObject = reader.readObject();
                if (jsonObject.containsKey("uid")) {
                    data = jsonObject.getJsonString("payload");
                    result = observable.getMetadata().deserialize(data.getString());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Invalid response or payload: " + data, e);
        }
        return result;
    }
}
