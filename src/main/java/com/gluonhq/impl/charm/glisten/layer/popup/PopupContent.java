package com.gluonhq.impl.charm.glisten.layer.popup;

import javafx.animation.FadeTransition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.util.Duration;

/**
 * The content of a PopupView: any node, shown in a scroll pane.
 */
public class PopupContent {

    /**
     * fadeIn animates this pane's opacity. Only the target is fixed here; reset sets the start
     * value before each run.
     */
    private final ScrollPane scrollPane = new ScrollPane();
    private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content");
    private final FadeTransition fadeIn = new FadeTransition(Duration.millis(150), scrollPane);

    public PopupContent() {
        scrollPane.getStyleClass().add("popup-content");
        scrollPane.setFitToWidth(true);
        // The pane's content is bound to this property, so change it through setContent or
        // contentProperty. Setting the pane's content directly throws because a bound value cannot
        // be set.
        scrollPane.contentProperty().bind(content);
        fadeIn.setToValue(1);
    }

    public final ScrollPane getScrollPane() {
        return scrollPane;
    }

    public final ObjectProperty<Node> contentProperty() {
        return content;
    }

    public final Node getContent() {
        return content.get();
    }

    public final void setContent(Node value) {
        content.set(value);
    }

    /**
     * Gives the scroll pane the popup's preferred width.
     */
    public void updatePrefWidth(double width) {
        scrollPane.setPrefWidth(width);
    }

    /**
     * Scrolls back to the top and fades the scroll pane in from its current opacity.
     */
    public void reset() {
        resetScrollPane(scrollPane, fadeIn);
    }

    static void resetScrollPane(ScrollPane scrollPane, FadeTransition fadeIn) {
        scrollPane.setVvalue(scrollPane.getVmin());
        // Starting from the current opacity continues a fade already in progress instead of
        // jumping. If the opacity is already 1, the replay changes nothing visible.
        fadeIn.setFromValue(scrollPane.getOpacity());
        fadeIn.playFromStart();
    }
}
