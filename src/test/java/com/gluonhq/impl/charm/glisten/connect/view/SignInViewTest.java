/*
 * Drives sign-in through the authentication views against a local CloudServer, which also serves
 * the password and web sign-in endpoints. One server, application and stage are shared by all
 * tests; start seeds "hello" under "greeting" with a client built without a login method. Most
 * tests then start a read with a client tied to a login method, wait for the authentication view
 * to take the center of the glass pane, and click through it. The helpers find controls by their
 * position in the view tree, so they depend on how GlistenAuthenticationView and PasswordView lay
 * out their children. FX state is only read or changed through FxTestSupport.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.MobileLayoutPane;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.gluoncloud.GluonClient;
import com.gluonhq.connect.gluoncloud.LoginMethod;
import com.gluonhq.connect.gluoncloud.OperationMode;
import com.gluonhq.connect.provider.DataProvider;
import com.gluonhq.impl.connect.gluoncloud.AuthenticationViewFactory;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.cloud.CloudServer;

/** Sign-in through the views against the cloud stand-in, which also stands in for the sign-in services. */
class SignInViewTest {

    /**
     * Static, so the server, users and stored data carry over between tests.
     */
    private static CloudServer server;
    private static MobileApplication app;
    private static Stage stage;
    private static View home;
    private static LoginMethod password;
    private static LoginMethod facebook;

    @BeforeAll
    static void start() throws Exception {
        server = new CloudServer(0);
        // Both login methods point at endpoints on the shared server; the web method has no
        // sign-up URL.
        password = new LoginMethod(LoginMethod.Type.PASSWORD, server.getHost() + "/auth/password/login", server.getHost() + "/auth/password/signup");
        facebook = new LoginMethod(LoginMethod.Type.FACEBOOK, server.getHost() + "/auth/facebook", null);
        // other tests may have left another view class set or built
        System.clearProperty("com.gluonhq.connect.gluoncloud.AuthenticationView");
        // Drops AuthenticationViewFactory's cached view so that it is built again with the
        // property cleared above.
        resetViewFactory();
        app = FxTestSupport.startApplication(a -> {
            // The home view is kept so that tests can check that sign-in or backing out returns to
            // it.
            home = new View(new Label("home"));
            a.addViewFactory(MobileApplication.HOME_VIEW, () -> home);
        });
        stage = (Stage) FxTestSupport.call(() -> app.getGlassPane().getScene().getWindow());
        GluonClient open = new GluonClient(server.getHost(), "key", "secret", OperationMode.CLOUD_FIRST);
        GluonObservableObject<String> stored = FxTestSupport.call(() -> DataProvider.storeObject("hello", open.createObjectDataWriter("greeting", String.class)));
        // Tests start only after the seed is stored, so every read below can find "hello".
        waitFor(() -> stored.getState() == ConnectState.SUCCEEDED);
    }

    @AfterAll
    static void stop() throws Exception {
        // Leaves no cached view behind for later test classes.
        resetViewFactory();
        server.stop();
        FxTestSupport.run(() -> {
            stage.hide();
            app.stop();
        });
    }

    private static void resetViewFactory() throws Exception {
        // Reflection on a private static field; the null target is ignored for a static field.
        Field instance = AuthenticationViewFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with a 20 ms sleep, about 10 seconds in all, evaluating the
        // condition on the FX thread each time; the final assert reports a timeout.
        for (int i = 0; i < 500 && !FxTestSupport.call(condition::getAsBoolean); i++) {
            Thread.sleep(20);
        }
        assertTrue(FxTestSupport.call(condition::getAsBoolean), "condition not met in time");
    }

    private static Node center() {
        // The glass pane's root is a MobileLayoutPane whose center holds the current view.
        return ((MobileLayoutPane) app.getGlassPane().getRoot()).getCenter();
    }

    /** Starts a read that waits for sign-in, then picks the login method's button on the sign-in view. */
    private static GluonObservableObject<String> pendingReadThenPick(GluonClient client, LoginMethod.Type type) throws Exception {
        // The read stays RUNNING until sign-in completes, as wrongPasswordShowsTheServersMessage
        // checks.
        GluonObservableObject<String> read = FxTestSupport.call(() -> DataProvider.retrieveObject(client.createObjectDataReader("greeting", String.class, false)));
        waitFor(() -> center() instanceof GlistenAuthenticationView);
        pick(type);
        return read;
    }

    private static void pick(LoginMethod.Type type) {
        // Each child of the authentication view's center is an ImageView that carries its
        // LoginMethod as user data; its click handler is called directly with a null event.
        FxTestSupport.run(() -> ((Pane) ((View) center()).getCenter()).getChildren().stream()
                .filter(b -> ((LoginMethod) b.getUserData()).getType() == type)
                .forEach(b -> ((ImageView) b).getOnMouseClicked().handle(null)));
    }

    /** The controls of the password view's login (0) or sign-up (1) form, of the given class. */
    private static <T extends Node> T[] controls(int form, Class<T> type) {
        // The password view's center is a StackPane with the login form at index 0 and the sign-up
        // form at index 1.
        Pane pane = (Pane) ((StackPane) ((View) center()).getCenter()).getChildren().get(form);
        // Matches the exact class, so asking for TextField does not return PasswordField, which
        // extends it.
        return pane.getChildren().stream().filter(n -> n.getClass() == type)
                .toArray(n -> (T[]) java.lang.reflect.Array.newInstance(type, n));
    }

    private static GluonClient client(LoginMethod method) {
        return new GluonClient(server.getHost(), "key", "secret", OperationMode.CLOUD_FIRST, method);
    }

    private static void login(String username, String secret) {
        FxTestSupport.run(() -> {
            // In the login form, the first text field takes the user name, the first password
            // field takes the secret, and the first button submits.
            controls(0, TextField.class)[0].setText(username);
            controls(0, PasswordField.class)[0].setText(secret);
            controls(0, Button.class)[0].fire();
        });
    }

    @Test
    void passwordSignInRunsThePendingRead() throws Exception {
        // Each test adds its own user name, since the server and its users are shared.
        server.addUser("ann", "secret", "Ann");
        GluonClient client = client(password);
        GluonObservableObject<String> read = pendingReadThenPick(client, LoginMethod.Type.PASSWORD);
        assertTrue(FxTestSupport.call(() -> center() instanceof PasswordView));
        login("ann", "secret");
        waitFor(() -> read.getState() == ConnectState.SUCCEEDED);
        assertEquals("hello", read.get());
        assertTrue(client.isAuthenticated());
        // The center is back to home, so the authentication view closed after success.
        assertSame(home, FxTestSupport.call(SignInViewTest::center));
    }

    @Test
    void aCallAfterBackingOutShowsTheSignInAgainAndSignInRunsBoth() throws Exception {
        server.addUser("dan", "pw", "Dan");
        GluonClient client = client(password);
        GluonObservableObject<String> first = FxTestSupport.call(() -> DataProvider.retrieveObject(client.createObjectDataReader("greeting", String.class, false)));
        waitFor(() -> center() instanceof GlistenAuthenticationView);
        // Firing the app bar's nav button backs out of the sign-in view without signing in, and
        // the first read stays pending.
        FxTestSupport.run(() -> ((Button) app.getAppBar().getNavIcon()).fire());
        assertSame(home, FxTestSupport.call(SignInViewTest::center));
        // The second read brings the sign-in view back, and one login must complete both pending
        // reads.
        GluonObservableObject<String> second = pendingReadThenPick(client, LoginMethod.Type.PASSWORD);
        login("dan", "pw");
        waitFor(() -> first.getState() == ConnectState.SUCCEEDED && second.getState() == ConnectState.SUCCEEDED);
        assertEquals("hello", first.get());
        assertSame(home, FxTestSupport.call(SignInViewTest::center));
    }

    @Test
    void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addUser("bob", "right", "Bob");
        GluonClient client = client(password);
        GluonObservableObject<String> read = pendingReadThenPick(client, LoginMethod.Type.PASSWORD);
        login("bob", "wrong");
        // Waits for the login form's first label to get text, which here is the server's error
        // message.
        waitFor(() -> !((Label) controls(0, Label.class)[0]).getText().isEmpty());
        assertEquals("Wrong user name or password.", FxTestSupport.call(() -> controls(0, Label.class)[0].getText()));
        assertFalse(client.isAuthenticated());
        assertEquals(ConnectState.RUNNING, read.getState());
        // Leaves the sign-in view so that the next test starts from home; this read stays pending.
        FxTestSupport.run(app::switchToPreviousView);
    }

    @Test
    void signUpSignsTheNewUserIn() throws Exception {
        GluonClient client = client(password);
        GluonObservableObject<String> read = pendingReadThenPick(client, LoginMethod.Type.PASSWORD);
        FxTestSupport.run(() -> {
            // The hyperlink switches to the sign-up form, whose two text fields take the display
            // name and then the user name.
            controls(0, Hyperlink.class)[0].fire();
            TextField[] fields = controls(1, TextField.class);
            fields[0].setText("Cy");
            fields[1].setText("cy");
            controls(1, PasswordField.class)[0].setText("pw");
            controls(1, Button.class)[0].fire();
        });
        waitFor(() -> read.getState() == ConnectState.SUCCEEDED);
        assertEquals("hello", read.get());
        // addUser returns false for a user name that already exists, which shows the sign-up
        // stored "cy".
        assertFalse(server.addUser("cy", "other", "Cy"), "the stand-in did not keep the new user");
    }

    @Test
    void webSignInHandsOnThePageContent() throws Exception {
        String[] content = new String[1];
        FxTestSupport.run(() -> {
            // Uses the view directly instead of a client; the callback receives the page content
            // when web sign-in finishes.
            GlistenAuthenticationView view = (GlistenAuthenticationView) AuthenticationViewFactory.getAuthenticationView();
            view.addLoginMethod(facebook);
            view.authenticate(c -> content[0] = c);
        });
        pick(LoginMethod.Type.FACEBOOK);
        WebEngine engine = FxTestSupport.call(() -> ((WebView) ((View) center()).getCenter()).getEngine());
        // Waits until the login page itself has loaded, not just any page.
        waitFor(() -> engine.getLoadWorker().getState() == Worker.State.SUCCEEDED && facebook.getLoginUrl().equals(engine.getLocation()));
        // Clicks the page's sign-in element through script, as a user would.
        FxTestSupport.run(() -> engine.executeScript("document.getElementById('signin').click()"));
        waitFor(() -> content[0] != null);
        // The handed-on content is JSON that names the provider and carries a non-empty token.
        JsonObject user = Json.createReader(new StringReader(content[0])).readObject();
        assertEquals("facebook", user.getString("provider"));
        assertFalse(user.getString("token").isEmpty());
        assertSame(home, FxTestSupport.call(SignInViewTest::center));
    }
}
