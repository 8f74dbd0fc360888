package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.connect.gluoncloud.AuthenticationView;
import com.gluonhq.connect.gluoncloud.GluonClient;
import com.gluonhq.connect.gluoncloud.LoginMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * Glisten based {@link AuthenticationView} that lets the user pick one of the added login methods.
 */
public class GlistenAuthenticationView extends View implements AuthenticationView {

    /**
     * The ID of this View.
     */
    public static final String AUTHENTICATION_VIEW = "charm/glisten.authentication";

    /**
     * Holds one Image per login type, so each resource is loaded at most once.
     */
    private final Map<LoginMethod.Type, Image> imageCache = new HashMap<>();

    private GluonClient gluonClient;

    private Consumer<String> contentConsumer;
    private final VBox loginButtons;

    /**
     * Creates a new Glisten based AuthenticationView, setting its ID to {@link #AUTHENTICATION_VIEW}.
     */
    public GlistenAuthenticationView() {
        super(AUTHENTICATION_VIEW);
        loginButtons = new VBox(15);
        setCenter(loginButtons);
        loginButtons.setAlignment(Pos.CENTER);
        if (MobileApplication.getInstance() != null) {
            // Registers itself as the factory, so every switch to AUTHENTICATION_VIEW returns this
            // same instance. Without a running MobileApplication nothing is registered.
            MobileApplication.getInstance().addViewFactory(AUTHENTICATION_VIEW, () -> this);
        }
    }

    @Override
    protected void updateAppBar(AppBar appBar) {
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(e -> MobileApplication.getInstance().switchToPreviousView()));
        appBar.setTitleText("Sign In");
    }

    /**
     * Types not listed return null, meaning no image is available for them.
     */
    private String getImageName(LoginMethod.Type loginType) {
        switch (loginType) {
            case FACEBOOK:
                return "facebook.png";
            case GOOGLE_PLUS:
                return "googleplus.png";
            case TWITTER:
                return "twitter.png";
            case PASSWORD:
                return "password.png";
            default:
                return null;
        }
    }

    /**
     * Images are read from resources next to this class. Types without a resource name return null
     * and are not cached.
     */
    private Image getImage(LoginMethod.Type loginType) {
        Image image = imageCache.get(loginType);
        if (image == null) {
            String imageName = getImageName(loginType);
            if (imageName != null) {
                image = new Image(GlistenAuthenticationView.class.getResource(imageName).toExternalForm());
                imageCache.put(loginType, image);
            }
        }
        return image;
    }

    /**
     * Retrieves the {@link GluonClient} that is used by this View.
     *
     * @return The {@link GluonClient} that is used by this View
     */
    public GluonClient getGluonClient() {
        return gluonClient;
    }

    /**
     * Sets the {@link GluonClient} used by this View.
     *
     * @param gluonClient The GluonClient used by this View
     */
    @Override
    public void setGluonClient(GluonClient gluonClient) {
        this.gluonClient = gluonClient;
    }

    /**
     * Adds the given {@link LoginMethod} to the list of Authentication methods supported by this View.
     * Registers a {@link PasswordView} for password logins and a {@link NetworkConnectView} otherwise,
     * and adds a button that switches to it.
     *
     * @param loginMethod the new loginMethod that will be supported by this View
     */
    @Override
    public void addLoginMethod(LoginMethod loginMethod) {
        if (MobileApplication.getInstance() != null) {
            // The view name comes from the enum constant, e.g. PASSWORD gives
            // "charm/glisten.connect_PASSWORD", so there is one view per login type.
            String viewName = "charm/glisten.connect_" + loginMethod.getType().name();
            // A type that is already registered is skipped, so adding the same login method twice
            // adds no second button.
            if (!MobileApplication.getInstance().retrieveView(viewName).isPresent()) {
                if (loginMethod.getType().equals(LoginMethod.Type.PASSWORD)) {
                    MobileApplication.getInstance().addViewFactory(viewName, () ->
                            new PasswordView(GlistenAuthenticationView.this, loginMethod));
                } else {
                    MobileApplication.getInstance().addViewFactory(viewName, () -> new NetworkConnectView(GlistenAuthenticationView.this, loginMethod));
                }

                // getImage can return null for a type without an image, in which case the button
                // shows nothing.
                ImageView button = new ImageView(getImage(loginMethod.getType()));
                button.setPreserveRatio(true);
                button.setSmooth(true);
                button.setUserData(loginMethod);
                // The per-method view is entered with ViewStackPolicy.SKIP, while authenticate
                // enters this view with USE.
                button.setOnMouseClicked(e -> MobileApplication.getInstance().switchView(viewName, ViewStackPolicy.SKIP));

                loginButtons.getChildren().add(button);
            }
        }
    }

    /**
     * Switches to the AuthenticationView and stores the consumer that will receive the
     * authentication content.
     *
     * @param contentConsumer receives the content after authentication
     */
    @Override
    public void authenticate(Consumer<String> contentConsumer) {
        if (MobileApplication.getInstance() != null) {
            // The consumer is stored only while an application instance exists; otherwise
            // authenticate does nothing.
            this.contentConsumer = contentConsumer;
            MobileApplication.getInstance().switchView(AUTHENTICATION_VIEW, ViewStackPolicy.USE);
        }
    }

    /**
     * Passes the given content to the stored consumer and returns to the previous view.
     */
    public void authenticated(String content) {
        if (MobileApplication.getInstance() != null) {
            // Requires authenticate to have been called first, because contentConsumer is
            // otherwise null.
            contentConsumer.accept(content);
            MobileApplication.getInstance().switchToPreviousView();
        }
    }
}
