/*
 * Text changes restart a pause; when it ends, field.search() fires ON_SEARCH, whose handler runs
 * the completer and fills the popup. A manual search fires the same event, so both paths share
 * showResults. The choosing flag breaks the loop in which picking a result sets the text and would
 * start another search.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.AutoCompleteTextField;
import com.gluonhq.charm.glisten.control.AutoCompleteTextField.AutoCompleteEvent;
import com.gluonhq.charm.glisten.control.AutoCompleteTextField.CompleterMode;
import com.gluonhq.impl.charm.listview.FloatingTextFieldSkin;

import java.util.List;
import java.util.function.Function;

import javafx.animation.PauseTransition;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

/**
 * Runs the field's completer on its text, either after each change (following the wait duration)
 * or when search() fires ON_SEARCH, and shows the result nodes in a popup below the field. Clicking
 * a result puts its item in the field's text and value.
 */
public class AutoCompleteTextFieldSkin<T> extends FloatingTextFieldSkin {

    private final AutoCompleteTextField<T> field;
    private final Popup popup = new Popup();
    private final VBox results = new VBox();
    private final PauseTransition wait = new PauseTransition();
    /**
     * True only while choose sets the text, so that change schedules no search.
     */
    private boolean choosing;

    public AutoCompleteTextFieldSkin(AutoCompleteTextField<T> field) {
        super(field);
        this.field = field;
        results.getStyleClass().add("auto-complete-popup");
        popup.getContent().add(results);
        popup.setAutoHide(true);
        wait.setOnFinished(e -> field.search());
        field.textProperty().addListener((o, ov, nv) -> {
            if (!choosing && field.getCompleterMode() == CompleterMode.SEARCH_AUTOMATICALLY) {
                // Restarting on each change means one search runs only after typing pauses for the
                // full duration; with a 300 ms wait and keys 100 ms apart, it runs once, 300 ms
                // after the last key.
                wait.stop();
                // Read on every change, so a new wait duration applies from the next keystroke.
                wait.setDuration(field.getCompleterWaitDuration());
                wait.playFromStart();
            }
        });
        field.addEventHandler(AutoCompleteEvent.ON_SEARCH, e -> showResults());
    }

    private void showResults() {
        Function<String, List<T>> completer = field.getCompleter();
        String text = field.getText();
        // A missing completer or null or empty text gives no items, which hides the popup below.
        List<T> items = completer == null || text == null || text.isEmpty() ? null : completer.apply(text);
        results.getChildren().clear();
        if (items == null || items.isEmpty()) {
            popup.hide();
            return;
        }
        for (T item : items) {
            Node node = field.getResultNodeFactory().apply(item);
            // Nodes the default factory marks by user data get an extra style class.
            if ("defaultResultNodeFactory".equals(node.getUserData())) {
                node.getStyleClass().add("default-result-node");
            }
            node.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> choose(item));
            results.getChildren().add(node);
        }
        // localToScreen gives null when the field is not in a shown window; the results are then
        // built but the popup is not shown.
        Bounds bounds = field.localToScreen(field.getBoundsInLocal());
        if (bounds != null) {
            results.setPrefWidth(bounds.getWidth());
            // The popup has its own scene, so it needs the field's stylesheets to style the result
            // nodes.
            popup.getScene().getStylesheets().setAll(field.getScene().getStylesheets());
            popup.show(field, bounds.getMinX(), bounds.getMaxY());
        }
    }

    // The text is set without starting another search
    private void choose(T item) {
        popup.hide();
        choosing = true;
        field.setText(String.valueOf(item));
        choosing = false;
        // The chosen item itself, not its text, is stored under the setValue key.
        field.getProperties().put("setValue", item);
    }

    @Override public void dispose() {
        // Stops a pending pause so no search fires after the skin is gone.
        wait.stop();
        popup.hide();
        super.dispose();
    }
}
