package com.gluonhq.charm.glisten;

import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * The platform a MobileApplication runs on; it sets up the application's scene. The base maps the
 * Escape key to the back button. Its resources (the stylesheet glisten.css, which also loads the
 * icon font, and images) sit beside this class.
 */
public class Glisten {

    /**
     * Adds the stylesheet to the scene and runs the back action on the platform's back key.
     * @param scene the application's scene
     * @param back what the back button does
     */
    public void setup(Scene scene, Runnable back) {
        // glisten.css must sit beside this class; getResource gives null otherwise and this line
        // throws.
        scene.getStylesheets().add(Glisten.class.getResource("glisten.css").toExternalForm());
        // A handler, not a filter: a node that consumes the Escape press keeps the back action
        // from running.
        scene.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.ESCAPE) {
                back.run();
            }
        });
    }
}
