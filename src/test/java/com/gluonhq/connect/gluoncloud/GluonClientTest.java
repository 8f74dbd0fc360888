/*
 * Tests GluonClient's storing, reading and removal of objects and lists, read-through updates
 * between two clients, local-only storage, and what happens to calls made before sign-in. Each
 * test gets a new CloudServer, created before and stopped after it. DataProvider calls start on
 * the FX thread through FxTestSupport and return observables whose state changes later, so waitFor
 * polls those states until they are terminal. Note is the stored type, and text joins Notes as
 * title/count so whole lists can be compared as strings.
 */
package com.gluonhq.connect.gluoncloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.provider.DataProvider;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.cloud.CloudServer;

public class GluonClientTest {

    /**
     * The public no-arg constructor lets the client build Notes when reading. Because title is a
     * property, the list test expects a title changed after adding to reach the server.
     */
    public static class Note {
        private final StringProperty title = new SimpleStringProperty();
        private int count;

        public Note() {
        }

        Note(String title, int count) {
            this.title.set(title);
            this.count = count;
        }

        @Override
        public String toString() {
            return title.get() + "/" + count;
        }
    }

    /** A sign-in view that signs the user in at once. */
    public static class InstantSignIn implements AuthenticationView {
        @Override
        public void setGluonClient(GluonClient gluonClient) {
        }

        @Override
        public void addLoginMethod(LoginMethod loginMethod) {
        }

        @Override
        public void authenticate(Consumer<String> contentConsumer) {
            // Passes a fixed JSON content with a user field straight to the consumer, without
            // showing any view.
            contentConsumer.accept("{\"user\":\"ann\"}");
        }
    }

    private CloudServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new CloudServer(0);
        // Starts the JavaFX toolkit, which FxTestSupport.call and run need before they can run the
        // data calls on the FX thread.
        FxTestSupport.startToolkit();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private GluonClient client() {
        return new GluonClient(server.getHost(), "key", "secret", OperationMode.CLOUD_FIRST);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks, 20 ms apart, about 10 s in all. The condition is evaluated on the FX
        // thread, where the observables change.
        for (int i = 0; i < 500 && !FxTestSupport.call(condition::getAsBoolean); i++) {
            Thread.sleep(20);
        }
        assertTrue(FxTestSupport.call(condition::getAsBoolean), "condition not met in time");
    }

    private static boolean done(ConnectState state) {
        // Both terminal states count as done, and the caller asserts which one it got.
        return state == ConnectState.SUCCEEDED || state == ConnectState.FAILED;
    }

    private static <T> GluonObservableObject<T> read(GluonClient client, String id, Class<T> type, boolean readThrough) throws Exception {
        GluonObservableObject<T> object = FxTestSupport.call(() -> DataProvider.retrieveObject(client.createObjectDataReader(id, type, readThrough)));
        waitFor(() -> done(object.getState()));
        return object;
    }

    private static <E> GluonObservableList<E> readList(GluonClient client, String id, Class<E> type, boolean readThrough) throws Exception {
        // The single readThrough flag is passed to both of the list reader's boolean parameters.
        GluonObservableList<E> list = FxTestSupport.call(() -> DataProvider.retrieveList(client.createListDataReader(id, type, readThrough, readThrough)));
        waitFor(() -> done(list.getState()));
        assertEquals(ConnectState.SUCCEEDED, list.getState());
        return list;
    }

    private static String text(List<?> list) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    @Test
    void storedObjectReadsBackAndRemoves() throws Exception {
        GluonClient client = client();
        // An id that was never stored reads back as a null value.
        assertNull(read(client, "never-stored", Note.class, false).get());
        GluonObservableObject<Note> stored = FxTestSupport.call(() ->
                DataProvider.storeObject(new Note("first", 3), client.createObjectDataWriter("note", Note.class)));
        waitFor(() -> done(stored.getState()));
        GluonObservableObject<Note> back = read(client, "note", Note.class, false);
        assertEquals(ConnectState.SUCCEEDED, back.getState());
        assertEquals("first/3", back.get().toString());

        // Removal uses the observable that was read back, so the remover works from that object
        // rather than from an id given here.
        GluonObservableObject<Note> removed = FxTestSupport.call(() -> DataProvider.removeObject(back, client.<Note>createObjectDataRemover()));
        waitFor(() -> done(removed.getState()));
        assertEquals(ConnectState.SUCCEEDED, removed.getState());
        assertNull(read(client, "note", Note.class, false).get());
    }

    @Test
    void listElementsAreAddedUpdatedAndRemoved() throws Exception {
        GluonClient client = client();
        GluonObservableList<Note> list = readList(client, "notes", Note.class, false);
        Note second = new Note("b", 2);
        // Adding to the observable list is expected to store the elements, with no explicit write
        // call.
        FxTestSupport.run(() -> list.addAll(new Note("a", 1), second));
        assertEquals("a/1,b/2", text(readListEventually(client, "a/1,b/2")));
        FxTestSupport.run(() -> second.title.set("b2"));
        assertEquals("a/1,b2/2", text(readListEventually(client, "a/1,b2/2")));
        FxTestSupport.run(() -> list.remove(0));
        assertEquals("b2/2", text(readListEventually(client, "b2/2")));
    }

    private List<Note> readListEventually(GluonClient client, String expected) throws Exception {
        List<Note> read = null;
        // Re-reads the list up to 100 times, 20 ms apart, until its text matches. It returns the
        // last read even if that does not match, so the caller's assertEquals reports what was
        // actually stored.
        for (int i = 0; i < 100 && (read == null || !text(read).equals(expected)); i++) {
            Thread.sleep(20);
            read = readList(client, "notes", Note.class, false);
        }
        return read;
    }

    @Test
    void readThroughObjectFollowsAnotherClient() throws Exception {
        GluonClient writer = client();
        // The watching reader and the writer are separate clients, so the update must come from
        // the server, not from shared local state.
        GluonObservableObject<String> watched = read(client(), "motd", String.class, true);
        assertNull(watched.get());
        FxTestSupport.call(() -> DataProvider.storeObject("hello", writer.createObjectDataWriter("motd", String.class)));
        waitFor(() -> "hello".equals(watched.get()));
    }

    @Test
    void readThroughListFollowsAnotherClient() throws Exception {
        GluonObservableList<Note> watched = readList(client(), "shared", Note.class, true);
        GluonObservableList<Note> other = readList(client(), "shared", Note.class, false);
        Note note = new Note("x", 1);
        FxTestSupport.run(() -> other.add(note));
        waitFor(() -> text(watched).equals("x/1"));
        FxTestSupport.run(() -> note.title.set("y"));
        waitFor(() -> text(watched).equals("y/1"));
        FxTestSupport.run(() -> other.clear());
        waitFor(() -> watched.isEmpty());
    }

    @Test
    void localOnlyKeepsDataInPrivateStorage(@TempDir Path home) throws Exception {
        // user.home is pointed at a temporary directory so private storage is written there; the
        // finally block restores it.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // LOCAL_ONLY works with a null host, key and secret.
            GluonClient client = new GluonClient(null, null, null, OperationMode.LOCAL_ONLY);
            GluonObservableObject<Note> stored = FxTestSupport.call(() ->
                    DataProvider.storeObject(new Note("local", 7), client.createObjectDataWriter("mine", Note.class)));
            waitFor(() -> done(stored.getState()));
            assertEquals("local/7", read(client, "mine", Note.class, false).get().toString());
            GluonObservableList<Note> list = readList(client, "local-list", Note.class, false);
            FxTestSupport.run(() -> list.add(new Note("one", 1)));
            // Waits until the list's file under .charm/private-storage holds more than 20 bytes, a
            // sign that the added element has been written.
            waitFor(() -> home.resolve(".charm/private-storage/local-list").toFile().length() > 20);
            assertEquals("one/1", text(readList(client, "local-list", Note.class, false)));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void signInFailsWithoutViewAndRunsThePendingCallAfterSignIn() throws Exception {
        // A password login method pointing at the server's login and signup paths makes the client
        // need a sign-in.
        LoginMethod password = new LoginMethod(LoginMethod.Type.PASSWORD, server.getHost() + "/login", server.getHost() + "/signup");
        // The sign-in view is named by a class that cannot be loaded, so no sign-in can happen and
        // the list read must end FAILED.
        System.setProperty("com.gluonhq.connect.gluoncloud.AuthenticationView", "no.such.View");
        GluonClient client = new GluonClient(server.getHost(), "key", "secret", OperationMode.CLOUD_FIRST, password);
        GluonObservableList<Note> failed = FxTestSupport.call(() -> DataProvider.retrieveList(client.createListDataReader("l", Note.class, false, false)));
        waitFor(() -> done(failed.getState()));
        assertEquals(ConnectState.FAILED, failed.getState());

        // Switches to InstantSignIn, which signs in at once, so the calls queued behind the
        // sign-in are expected to succeed.
        System.setProperty("com.gluonhq.connect.gluoncloud.AuthenticationView", InstantSignIn.class.getName());
        // both wait for the sign-in
        Object[] pending = FxTestSupport.call(() -> new Object[] {
            DataProvider.storeObject(new Note("signed", 1), client.createObjectDataWriter("n", Note.class)),
            DataProvider.retrieveList(client.createListDataReader("l", Note.class, false, false))});
        GluonObservableObject<?> stored = (GluonObservableObject<?>) pending[0];
        GluonObservableList<?> list = (GluonObservableList<?>) pending[1];
        waitFor(() -> done(stored.getState()) && done(list.getState()));
        assertEquals(ConnectState.SUCCEEDED, stored.getState());
        assertEquals(ConnectState.SUCCEEDED, list.getState());
        assertEquals("signed/1", read(client, "n", Note.class, false).get().toString());

        // a removal waiting for sign-in
        GluonClient other = new GluonClient(server.getHost(), "key", "secret", OperationMode.CLOUD_FIRST, password);
        // A fresh observable from the other client's reader is passed to the remover; the first
        // client then confirms the object is gone.
        GluonObservableObject<Note> removed = FxTestSupport.call(() -> DataProvider.removeObject(
                other.createObjectDataReader("n", Note.class, false).newGluonObservableObject(), other.<Note>createObjectDataRemover()));
        waitFor(() -> done(removed.getState()));
        assertEquals(ConnectState.SUCCEEDED, removed.getState());
        assertNull(read(client, "n", Note.class, false).get());
    }
}
