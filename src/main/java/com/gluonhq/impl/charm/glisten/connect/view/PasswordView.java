/*
 * Provides a username and password sign-in screen made of two forms, login and sign-up, stacked in
 * one pane with only the login form shown at first; hyperlinks swap which one is visible. Each
 * form's button posts its fields as form parameters to a URL taken from the LoginMethod, and adds
 * a consumer key and secret when the Gluon client holds credentials. The reply is read
 * asynchronously. On HTTP 200 the body is handed to the owning authentication view's authenticated
 * method; any other status puts a message on that form's error label. Transport failures are only
 * logged. The back icon returns to the authentication view.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.gluoncloud.LoginMethod;
import com.gluonhq.connect.provider.DataProvider;
import com.gluonhq.connect.provider.RestClient;
import com.gluonhq.impl.connect.provider.RestObjectDataReader;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class PasswordView extends View {

    private final static Logger LOGGER = Logger.getLogger(PasswordView.class.getName());

    /**
     * Owning authentication view: it supplies the client whose credentials sign the requests and
     * receives the response body once a request succeeds with status 200.
     */
    private final GlistenAuthenticationView view;
    /**
     * Source of the two endpoint URLs: getLoginUrl for login and getSignUpUrl for sign-up.
     */
    private final LoginMethod loginMethod;

    /**
     * Assigned in the constructor; the hyperlink handlers read these fields only when clicked,
     * after both are set, so they can refer to each other even though they are built one after the
     * other.
     */
    private final Parent loginPane;
    /**
     * These controls are assigned as side effects of the two create methods, so login and signUp
     * depend on the constructor having run both.
     */
    private Label loginError;
    private TextField loginUsername;
    private PasswordField loginPassword;
    private final Parent signUpPane;
    private Label signUpError;
    private TextField signUpName;
    private TextField signUpUsername;
    private PasswordField signUpPassword;
    
    public PasswordView(GlistenAuthenticationView view, LoginMethod loginMethod) {
        // A StackPane center lets both forms occupy the same space, and their visibility flags
        // decide which one is seen.
        super(new StackPane());
        this.view = view;
        this.loginMethod = loginMethod;
        
        final StackPane pane = (StackPane) getCenter();
        loginPane = createLoginPane();
        signUpPane = createSignUpPane();
        // The sign-up pane lies above the login pane but starts hidden, so clicks reach the login
        // form until the link swaps them.
        pane.getChildren().addAll(loginPane, signUpPane);
    }

    @Override
    protected void updateAppBar(AppBar appBar) {
        // The back arrow switches to the authentication view with the SKIP policy instead of
        // popping a stack.
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(event -> 
            MobileApplication.getInstance().switchView(GlistenAuthenticationView.AUTHENTICATION_VIEW, ViewStackPolicy.SKIP)));
        appBar.setTitleText("Sign In");
    }
    
    private Parent createLoginPane() {
        final Label lblUsername = new Label("Username");
        final Label lblPassword = new Label("Password");
        loginError = new Label();
        loginUsername = new TextField();
        loginPassword = new PasswordField();
        final Button login = new Button("Login");
        login.setOnAction(event -> login(event));
        login.setPrefWidth(150);
        final Hyperlink signUp = new Hyperlink("sign up?");
        signUp.setOnAction(event -> {
            // These names are the fields, because the local GridPane named loginPane is declared
            // further down; the handler toggles the panes held by this view.
            loginPane.setVisible(false);
            signUpPane.setVisible(true);
        });
        signUp.setPrefWidth(150);

        // This local shadows the field from here to the return; the constructor stores the
        // returned grid in the field.
        final GridPane loginPane = new GridPane();
        loginPane.setPadding(new Insets(25, 15, 15, 15));
        loginPane.setHgap(10);
        loginPane.setVgap(15);
        // Rows start at 1, leaving row 0 empty; the error label spans both columns so long
        // messages are not squeezed into the label column.
        loginPane.addRow(1, loginError);
        loginPane.addRow(2, lblUsername, loginUsername);
        loginPane.addRow(3, lblPassword, loginPassword);
        loginPane.addRow(4, login);
        loginPane.addRow(5, signUp);
        
        GridPane.setColumnSpan(loginError, 2);
        GridPane.setHalignment(lblUsername, HPos.RIGHT);
        GridPane.setHalignment(lblPassword, HPos.RIGHT);
        GridPane.setColumnSpan(login, 2);
        GridPane.setHalignment(login, HPos.RIGHT);
        GridPane.setColumnSpan(signUp, 2);
        GridPane.setHalignment(signUp, HPos.RIGHT);

        return loginPane;
    }
    
    private Parent createSignUpPane() {
        final Label lblName = new Label("Name");
        final Label lblUsername = new Label("Username*");
        final Label lblPassword = new Label("Password*");
        signUpError = new Label();
        signUpName = new TextField();
        signUpUsername = new TextField();
        signUpPassword = new PasswordField();
        final Button signUp = new Button("Sign Up");
        signUp.setPrefWidth(150);
        signUp.setOnAction(event -> signUp(event));
        final Hyperlink login = new Hyperlink("login?");
        login.setPrefWidth(150);
        login.setOnAction(event -> {
            // Like the login link, this resolves to the fields, since the local signUpPane is
            // declared after it.
            signUpPane.setVisible(false);
            loginPane.setVisible(true);
        });
        

        final GridPane signUpPane = new GridPane();
        signUpPane.setPadding(new Insets(25, 15, 15, 15));
        signUpPane.setHgap(10);
        signUpPane.setVgap(15);
        // Hidden at start so the login form is the one shown first.
        signUpPane.setVisible(false);
        signUpPane.addRow(1, signUpError);
        signUpPane.addRow(2, lblName, signUpName);
        signUpPane.addRow(3, lblUsername, signUpUsername);
        signUpPane.addRow(4, lblPassword, signUpPassword);
        signUpPane.addRow(5, signUp);
        signUpPane.addRow(6, login);
        
        GridPane.setColumnSpan(signUpError, 2);
        GridPane.setHalignment(lblName, HPos.RIGHT);
        GridPane.setHalignment(lblUsername, HPos.RIGHT);
        GridPane.setHalignment(lblPassword, HPos.RIGHT);
        GridPane.setColumnSpan(login, 2);
        GridPane.setHalignment(login, HPos.RIGHT);
        GridPane.setColumnSpan(signUp, 2);
        GridPane.setHalignment(signUp, HPos.RIGHT);
        
        return signUpPane;
    }
    
    /**
     * The event argument is not read; the request uses the current text of the two login fields.
     */
    final void login(ActionEvent event) {
        final RestClient restClient = RestClient.create()
            .method("POST")
            .host(loginMethod.getLoginUrl())
            .formParam("username", loginUsername.getText())
            .formParam("password", loginPassword.getText());
        // Consumer key and secret are added only when credentials exist; otherwise the form is
        // posted without them.
        if (view.getGluonClient().getCredentials() != null) {
            restClient.consumerKey(view.getGluonClient().getCredentials().getKey())
                .consumerSecret(view.getGluonClient().getCredentials().getSecret());
        }

        // The cast gives access to getRestDataSource, which the listener needs to read the HTTP
        // status code.
        final RestObjectDataReader<String> objectDataReader = (RestObjectDataReader<String>) restClient.createObjectDataReader(String.class);
        final GluonObservableObject<String> observable = DataProvider.retrieveObject(objectDataReader);
        // The request runs in the background, and this listener reacts to the state the observable
        // reaches later; states other than SUCCEEDED and FAILED are ignored.
        observable.stateProperty().addListener((obs, ov, nv) -> {
            switch (nv) {
                case SUCCEEDED: {
                    String content = observable.get();
                    // SUCCEEDED only means a body was read, so the status decides the outcome; for
                    // example a 401 with body {"message":"Bad credentials"} shows Bad credentials,
                    // while a 200 clears the label and passes the body on.
                    if (objectDataReader.getRestDataSource().getResponseCode() == 200) {
                        loginError.setText("");
                        view.authenticated(content);
                    } else {
                        // A non-200 body is parsed as a JSON object; its "message" value is shown
                        // when present, otherwise a generic text, also for a body that is not a JSON
                        // object.
                        try (JsonReader reader = Json.createReader(new StringReader(content))) {
                            JsonObject jsonResponse = reader.readObject();
                            if (jsonResponse.containsKey("message")) {
                                loginError.setText(jsonResponse.getString("message"));
                            } else {
                                loginError.setText("Failed to login.");
                            }
                        } catch (JsonException e) {
                            loginError.setText("Failed to login.");
                        }
                    }
                    break;
                }
                case FAILED:
                    // A transport failure is logged but leaves the error label as it was, so the
                    // user sees no new message.
                    LOGGER.log(Level.WARNING, "Login failed.", observable.getException());
                    break;
                default:
                    break;
            }
        });
    }
    
    /**
     * Mirrors login, but posts an extra name field to the sign-up URL and reports into the sign-up
     * form's label.
     */
    final void signUp(ActionEvent event) {
        final RestClient restClient = RestClient.create()
            .method("POST")
            .host(loginMethod.getSignUpUrl())
            .formParam("name", signUpName.getText())
            .formParam("username", signUpUsername.getText())
            .formParam("password", signUpPassword.getText());
        if (view.getGluonClient().getCredentials() != null) {
            restClient.consumerKey(view.getGluonClient().getCredentials().getKey())
                .consumerSecret(view.getGluonClient().getCredentials().getSecret());
        }

        // Cast for the same reason as in login: the listener reads the response code from the REST
        // data source.
        final RestObjectDataReader<String> objectDataReader = (RestObjectDataReader<String>) restClient.createObjectDataReader(String.class);
        final GluonObservableObject<String> observable = DataProvider.retrieveObject(objectDataReader);
        observable.stateProperty().addListener((obs, ov, nv) -> {
            switch (nv) {
                case SUCCEEDED: {
                    String content = observable.get();
                    // As with login, a 200 clears the error label and hands the body to the
                    // authentication view; any other status goes to the message lookup.
                    if (objectDataReader.getRestDataSource().getResponseCode() == 200) {
                        signUpError.setText("");
                        view.authenticated(content);
                    } else {
                        // Same message lookup as login: a message key is shown as is, and a
                        // missing key or unparsable body gives the generic sign-up text.
                        try (JsonReader reader = Json.createReader(new StringReader(content))) {
                            JsonObject jsonResponse = reader.readObject();
                            if (jsonResponse.containsKey("message")) {
                                signUpError.setText(jsonResponse.getString("message"));
                            } else {
                                signUpError.setText("Failed to sign up.");
                            }
                        } catch (JsonException e) {
                            signUpError.setText("Failed to sign up.");
                        }
                    }
                    break;
                }
                case FAILED:
                    // As with login, this failure is logged only and the sign-up error label is
                    // left unchanged.
                    LOGGER.log(Level.WARNING, "SignUp failed.", observable.getException());
                    break;
                default:
                    break;
            }
        });
    }
}
