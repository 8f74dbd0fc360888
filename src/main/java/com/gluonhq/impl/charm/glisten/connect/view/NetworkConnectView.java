package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.connect.gluoncloud.LoginMethod;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Web sign-in screen for the Facebook, Google+ and Twitter login methods: shows the provider's page
 * at the login URL each time the view is shown. The sign-in ends when the provider leads the page
 * to {@code <loginUrl>/callback}; the text of that page is handed on as the authentication content.
 */
public class NetworkConnectView extends View {

    public NetworkConnectView(GlistenAuthenticationView view, LoginMethod loginMethod) {
        super(new WebView());
        final WebEngine engine = ((WebView) getCenter()).getEngine();
        final String callbackUrl = loginMethod.getLoginUrl() + "/callback";
        engine.getLoadWorker().stateProperty().addListener((obs, ov, nv) -> {
            // This runs on every successful load, so each load of a callback page hands on its
            // text again.
            if (nv == Worker.State.SUCCEEDED && engine.getLocation().startsWith(callbackUrl)) {
                view.authenticated(engine.getDocument().getDocumentElement().getTextContent());
            }
        });
        // The page is loaded again on every SHOWING, so returning to this view starts the sign-in
        // over.
        addEventHandler(LifecycleEvent.SHOWING, event -> engine.load(loginMethod.getLoginUrl()));
    }

    @Override
    protected void updateAppBar(AppBar appBar) {
        // Back leads to the authentication view.
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(event ->
            MobileApplication.getInstance().switchView(GlistenAuthenticationView.AUTHENTICATION_VIEW, ViewStackPolicy.SKIP)));
        appBar.setTitleText("Sign In");
    }
}
