/*
 * Skins a navigation drawer header as a vertical stack: an optional graphic row above a text row
 * that holds the title, the subtitle and, when an action handler is set, a clickable arrow. The
 * constructor builds once and registers listeners on title, subtitle, graphic and onAction, each
 * calling rebuild to regenerate every child from the header's current state. Arrow clicks reach
 * the header's action handler through ArrowClickHandler.
 */
package com.gluonhq.impl.charm.navigation.skin;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public final class HeaderSkin extends SkinBase<NavigationDrawer.Header> {

    private final VBox content = new VBox();

    public HeaderSkin(NavigationDrawer.Header control) {
        super(control);

        content.getStyleClass().add("header-content");
        getChildren().add(content);

        rebuild();
        // Registered with the skin, so a replaced skin's dispose removes them.
        registerInvalidationListener(getSkinnable().titleProperty(), HeaderTitleListener.create(this)::invalidated);
        registerInvalidationListener(getSkinnable().subtitleProperty(), HeaderSubtitleListener.create(this)::invalidated);
        registerInvalidationListener(getSkinnable().graphicProperty(), HeaderGraphicListener.create(this)::invalidated);
        registerInvalidationListener(getSkinnable().onActionProperty(), HeaderActionListener.create(this)::invalidated);
    }

    @Override
    protected final void layoutChildren(double x, double y, double w, double h) {
        content.resizeRelocate(x, y, w, h);
    }

    final void rebuild() {
        content.getChildren().clear();

        // Image / Graphic
        if (getSkinnable().getGraphic() != null) {
            HBox graphic = new HBox();
            graphic.getChildren().addAll(getSkinnable().getGraphic());
            // Right after the clear, setAll leaves the graphic row as the only child, so it sits
            // above the text row that is appended at the end.
            content.getChildren().setAll(graphic);
        }

        // Left Text Box
        HBox text = new HBox();
        text.setAlignment(Pos.CENTER_LEFT);
        text.getStyleClass().add("text-box");

        VBox left = new VBox();
        String headerTitle = getSkinnable().getTitle();
        String headerSubtitle = getSkinnable().getSubtitle();

        // A null title or subtitle omits that label entirely; with both null the left column is
        // empty, but the text row and any arrow still appear.
        if (headerTitle != null) {
            Label title = new Label(headerTitle);
            title.getStyleClass().setAll("title");
            left.getChildren().add(title);
        }

        if (headerSubtitle != null) {
            Label subtitle = new Label(headerSubtitle);
            subtitle.getStyleClass().setAll("subtitle");
            left.getChildren().add(subtitle);
        }

        // This growing spacer takes the row's spare width, pushing the arrow box, which is added
        // after it, to the right edge.
        Region r = new Region();
        HBox.setHgrow(r, Priority.ALWAYS);
        text.getChildren().addAll(left, r);

        // Right Arrow
        EventHandler<ActionEvent> handler = getSkinnable().getOnAction();
        // Provide an arrow only when an event handler is attached to the action
        if (handler != null) {
            StackPane arrow = new StackPane();
            arrow.setId("arrow");
            arrow.getStyleClass().setAll("arrow");

            StackPane arrowBox = new StackPane();
            arrowBox.getStyleClass().add("arrow-region");
            arrowBox.getChildren().setAll(new Group(arrow));
            // The handler captured in this rebuild is the one called; a later onAction change
            // triggers another rebuild, which installs the new handler or drops the arrow.
            arrowBox.setOnMouseClicked(ArrowClickHandler.create(handler));
            text.getChildren().add(arrowBox);
        }

        content.getChildren().add(text);
    }
}
