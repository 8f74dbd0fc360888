package com.gluonhq.charm.glisten.layout.layer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * A SnackbarPopupView that toasts a message at the bottom of the display for
 * a brief period of time. This wraps the root Node with the Snackbar view.
 */
public class SnackbarPopupView extends SidePopupView {

    public static final String ID = "$$$SnackbarView$$$";

    private static final Duration DURATION = Duration.seconds(5);

    private final HBox container;
    private final Label label;
    private final Region spacer;
    private final Button actionButton;
    private final Timeline timeline = new Timeline(new KeyFrame(DURATION));

    /**
     * Constructs a SnackbarPopupView.
     */
    public SnackbarPopupView() {
        // The HBox becomes child 0 of this layer, shown at the bottom without background fade.
        super(new HBox(), Side.BOTTOM, false);
        setId(ID);
        
        label = new Label();
        spacer = new Region();
        actionButton = new Button();
        actionButton.getStyleClass().add("flat");

        HBox.setHgrow(spacer, Priority.ALWAYS);
        
        // Child 0 is the HBox passed to super, added first by the SidePopupView constructor.
        container = (HBox) getChildren().get(0);
        container.getStyleClass().setAll("snackbar");
        // Pressing anywhere on the bar dismisses it.
        container.setOnMousePressed(event -> hide());
        
        container.getChildren().addAll(label, spacer, actionButton);
        container.setAlignment(Pos.CENTER);
        timeline.setOnFinished(e -> hide());
    }

    /**
     * Shows the message on screen for a few seconds.
     *
     * @param message the message to display.
     */
    public final void show(String message) {
        show(message, null, null);
    }

    /**
     * Shows the message on screen, with a button with the buttonText and an associated evtHandler.
     * 
     * @param message the message to display.
     * @param buttonText the text of the button; no button is shown if null or empty.
     * @param evtHandler the handler called when the button is pressed, may be null.
     */
    public final void show(String message, String buttonText, EventHandler<ActionEvent> evtHandler) {
        // While showing, hide first, and show the new message only once showing turns false.
        if (isShowing()) {
            final ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> obs, Boolean oldValue, Boolean newValue) {
                    // Ignore changes to true; the listener removes itself on the first change to
                    // false, so it runs once.
                    if (newValue) {
                        return;
                    }
                    showingProperty().removeListener(this);
                    showSnackbar(message, buttonText, evtHandler);
                }
            };
            showingProperty().addListener(listener);
            hide();
        } else {
            showSnackbar(message, buttonText, evtHandler);
        }
    }

    final void showSnackbar(String message, String buttonText, EventHandler<ActionEvent> evtHandler) {
         // build view
        label.setText(message);
        actionButton.setText(buttonText);
        // The handler may be null; the bar hides after the button is pressed either way.
        actionButton.setOnAction(event -> {
            if (evtHandler != null) {
                evtHandler.handle(event);
            }
            hide();
        });

        // A hidden, unmanaged button takes no space when the text is null or empty.
        actionButton.setVisible(buttonText != null && !buttonText.isEmpty());
        actionButton.setManaged(actionButton.isVisible());

        // One timer for all messages: a new message restarts it, so an earlier message's time
        // cannot hide it early.
        timeline.playFromStart();

        show();
    }
}
