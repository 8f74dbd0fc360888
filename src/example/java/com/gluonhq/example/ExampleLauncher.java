package com.gluonhq.example;

import javafx.application.Application;

/**
 * Starts the example. A plain main class, so that JavaFX runs from the class path.
 */
public class ExampleLauncher {

    public static void main(String[] args) {
        // JavaFX constructs ExampleApp itself, then calls init and start.
        Application.launch(ExampleApp.class, args);
    }
}
