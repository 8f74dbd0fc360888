/*
 * Registers two views by name: home, which MobileApplication shows at start, and second. The home
 * view's forward action switches with the default USE policy, which pushes home on the back stack;
 * the second view's back icon polls that stack and returns home without pushing second.
 */
package com.gluonhq.example;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import javafx.scene.control.Label;

/**
 * A small application: a home view whose app-bar action opens a second view, and a second view
 * whose nav icon goes back.
 */
public class ExampleApp extends MobileApplication {

    /**
     * The key of the second view's factory; retrieveView runs that factory once, on the first
     * switch, and caches the view.
     */
    static final String SECOND_VIEW = "second";

    @Override
    public void init() {
        addViewFactory(HOME_VIEW, () -> new View(new Label("Welcome! The arrow opens the second view.")) {
            @Override
            protected void updateAppBar(AppBar appBar) {
                appBar.setNavIcon(MaterialDesignIcon.HOME.graphic());
                appBar.setTitleText("Home");
                appBar.getActionItems().add(MaterialDesignIcon.ARROW_FORWARD.button(e -> switchView(SECOND_VIEW)));
            }
        });
        addViewFactory(SECOND_VIEW, () -> new View(new Label("The second view. Back goes home.")) {
            @Override
            protected void updateAppBar(AppBar appBar) {
                appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(e -> switchToPreviousView()));
                appBar.setTitleText("Second");
            }
        });
    }
}
