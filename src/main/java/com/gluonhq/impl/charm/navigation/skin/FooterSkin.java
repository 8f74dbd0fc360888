/*
 * Skins a navigation drawer footer as one HBox holding an image box followed by a text box with
 * the title. The constructor builds the content once, then registers title and graphic listeners
 * whose invalidations each call rebuild, which discards and recreates both boxes from the footer's
 * current values. layoutChildren gives the content the skin's whole area.
 */
package com.gluonhq.impl.charm.navigation.skin;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public final class FooterSkin extends SkinBase<NavigationDrawer.Footer> {

    private HBox content = new HBox();

    public FooterSkin(NavigationDrawer.Footer control) {
        super(control);

        content.getStyleClass().add("footer-content");
        getChildren().setAll(content);

        // The first build runs before any listener is registered, so the initial title and graphic
        // appear without waiting for a change.
        rebuild();
        // Registered with the skin, so a replaced skin's dispose removes them.
        registerInvalidationListener(getSkinnable().titleProperty(), FooterTitleListener.create(this)::invalidated);
        registerInvalidationListener(getSkinnable().graphicProperty(), FooterGraphicListener.create(this)::invalidated);
    }

    @Override
    protected final void layoutChildren(double x, double y, double w, double h) {
        content.resizeRelocate(x, y, w, h);
    }

    /**
     * Clears and recreates every child, so it can run any number of times; the footer's graphic
     * node moves into the new image box, since a JavaFX node has only one parent.
     */
    final void rebuild() {
        content.getChildren().clear();
        HBox graphic = new HBox();
        graphic.getStyleClass().setAll("image-box");
        graphic.setAlignment(Pos.CENTER_LEFT);
        Node footerGraphic = getSkinnable().getGraphic();
        if (footerGraphic != null) {
            graphic.getChildren().add(footerGraphic);
        }
        content.getChildren().add(graphic);

        String footerTitle = getSkinnable().getTitle();
        // A null title shows as an empty label, so the text box is present even when no title is
        // set.
        Label title = new Label(footerTitle == null ? "" : footerTitle);
        HBox.setHgrow(title, Priority.ALWAYS);

        HBox text = new HBox(title);
        text.getStyleClass().setAll("text-box");
        text.setAlignment(Pos.CENTER_LEFT);

        content.getChildren().add(text);
    }
}
