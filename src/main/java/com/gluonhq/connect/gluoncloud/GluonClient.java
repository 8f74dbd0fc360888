package com.gluonhq.connect.gluoncloud;

import com.gluonhq.connect.provider.ListDataReader;
import com.gluonhq.connect.provider.ObjectDataReader;
import com.gluonhq.connect.provider.ObjectDataRemover;
import com.gluonhq.connect.provider.ObjectDataWriter;
import com.gluonhq.impl.connect.gluoncloud.AuthenticationViewFactory;
import com.gluonhq.impl.connect.gluoncloud.GluonCloudListReaderImpl;
import com.gluonhq.impl.connect.gluoncloud.GluonCloudObjectDataReaderImpl;
import com.gluonhq.impl.connect.gluoncloud.GluonCloudObjectDataWriterImpl;
import com.gluonhq.impl.connect.gluoncloud.GluonObservableListImpl;
import com.gluonhq.impl.connect.gluoncloud.GluonObservableObjectImpl;
import com.gluonhq.impl.connect.gluoncloud.IncomingSseProcessor;
import com.gluonhq.impl.connect.gluoncloud.metadata.SerializationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client of the cloud storage service at the given host, signing its requests with the
 * application's key and secret. It hands out the readers and writers of stored objects and lists
 * (run them with {@code DataProvider}); all of them share one event stream for read-through.
 * Without login methods no sign-in is needed; with them, each call before sign-in shows the sign-in
 * view.
 */
public class GluonClient {

    private static final Logger LOG = Logger.getLogger(GluonClient.class.getName());

    // set on the thread that runs a call whose sign-in could not be shown
    private static final ThreadLocal<Boolean> SIGN_IN_REFUSED = ThreadLocal.withInitial(() -> false);

    private final String host;
    private final Credentials credentials;
    private final OperationMode operationMode;
    private final List<LoginMethod> loginMethods;
    private final IncomingSseProcessor sseProcessor;
    /**
     * Not synchronized: authenticate and the sign-in callback both use it, both on the JavaFX
     * thread.
     */
    private final List<Callable<?>> pendingCalls = new ArrayList<>();
    /**
     * Volatile because the sign-in callback writes it and other threads read it.
     */
    private volatile boolean authenticated;
    private AuthenticationView preparedView;

    public GluonClient(String host, String key, String secret, OperationMode operationMode, LoginMethod... loginMethods) {
        this.host = host;
        this.credentials = new Credentials(key, secret);
        this.operationMode = operationMode;
        // Fixed-size view of the varargs array; empty when no methods are passed.
        this.loginMethods = Arrays.asList(loginMethods);
        // No login methods means already signed in, so every call runs at once.
        this.authenticated = loginMethods.length == 0;
        this.sseProcessor = new IncomingSseProcessor(this);
    }

    public String getHost() {
        return host;
    }

    /**
     * @throws IllegalStateException on the thread of a call whose sign-in failed
     */
    public Credentials getCredentials() {
        // Checked per call: only the thread of a refused call fails here; all other threads still
        // get the credentials.
        if (SIGN_IN_REFUSED.get()) {
            throw new IllegalStateException("Not signed in: no sign-in view is available");
        }
        return credentials;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Called on the JavaFX thread: shows the sign-in view, and once the user is signed in runs the
     * call on a background thread. When no view can be had the call runs at once with its requests
     * refused, so it ends failed rather than waiting.
     */
    public <T> void authenticate(Callable<T> afterAuthentication) {
        if (authenticated) {
            // Already signed in: no view is shown and the call starts on a new thread straight
            // away.
            runInBackground(afterAuthentication, false);
            return;
        }
        AuthenticationView view = AuthenticationViewFactory.getAuthenticationView();
        if (view == null) {
            LOG.log(Level.WARNING, "No sign-in view available, the call fails");
            // With refused set, getCredentials throws on that thread, so the call fails quickly
            // instead of waiting for a sign-in that cannot come.
            runInBackground(afterAuthentication, true);
            return;
        }
        // Every waiting call asks the view to show, so a view the user left shows again; one that
        // is showing stays as it is. Sign-in runs all the calls that waited.
        pendingCalls.add(afterAuthentication);
        // A view is set up only the first time it is seen, so a factory returning the same
        // instance gets no duplicate login methods.
        if (preparedView != view) {
            view.setGluonClient(this);
            loginMethods.forEach(view::addLoginMethod);
            preparedView = view;
        }
        view.authenticate(content -> {
            // Set before the calls start, so any authenticate they make runs at once.
            authenticated = true;
            // The list is emptied before the calls start, so a second callback from the view runs
            // none of them twice.
            List<Callable<?>> calls = new ArrayList<>(pendingCalls);
            pendingCalls.clear();
            calls.forEach(call -> runInBackground(call, false));
        });
    }

    private static void runInBackground(Callable<?> call, boolean refused) {
        Thread thread = new Thread(() -> {
            // Set on the new thread before the call, so getCredentials there sees it; each call
            // gets a fresh thread, so the value never carries over.
            SIGN_IN_REFUSED.set(refused);
            try {
                call.call();
            } catch (Exception e) {
                // A failing call is only logged; the caller of authenticate never sees the
                // exception.
                LOG.log(Level.WARNING, "Call after sign-in failed", e);
            }
        }, "GluonClient");
        // Daemon threads, so pending calls do not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public <T> ObjectDataReader<T> createObjectDataReader(String identifier, Class<T> objectClass, boolean readThrough) {
        return new GluonCloudObjectDataReaderImpl<>(observable(identifier, objectClass, readThrough), sseProcessor, operationMode);
    }

    public <T> ObjectDataWriter<T> createObjectDataWriter(String identifier, Class<T> objectClass) {
        // Writers never use read-through.
        return new GluonCloudObjectDataWriterImpl<>(observable(identifier, objectClass, false), sseProcessor, operationMode);
    }

    /**
     * Removes the object that a reader or writer of this client gave.
     */
    public <T> ObjectDataRemover<T> createObjectDataRemover() {
        // Holds no observable; it acts on the object passed to it.
        return new GluonCloudObjectDataWriterImpl<>(sseProcessor, operationMode);
    }

    /**
     * Elements the application adds to or removes from the list read, and edits of their
     * properties, are sent to the store; list read-through brings in elements added or removed
     * elsewhere, object read-through changes of its elements.
     */
    public <E> ListDataReader<E> createListDataReader(String identifier, Class<E> elementClass, boolean listReadThrough, boolean objectReadThrough) {
        GluonObservableListImpl<E> list = new GluonObservableListImpl<>(this, identifier, SerializationUtils.createMetadata(elementClass),
                listReadThrough, objectReadThrough, sseProcessor, operationMode);
        return new GluonCloudListReaderImpl<>(list, sseProcessor, operationMode);
    }

    private <T> GluonObservableObjectImpl<T> observable(String identifier, Class<T> objectClass, boolean readThrough) {
        return new GluonObservableObjectImpl<>(this, identifier, SerializationUtils.createMetadata(objectClass), readThrough);
    }

    public static final class Credentials {

        private final String key;
        private final String secret;

        /**
         * Package-private: only classes in this package create credentials.
         */
        Credentials(String key, String secret) {
            this.key = key;
            this.secret = secret;
        }

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }
    }
}
