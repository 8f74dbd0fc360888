/*
 * Skins a navigation drawer item as an HBox with an image box followed by a text box containing
 * the title. Construction builds the content once and registers title and graphic listeners whose
 * invalidations call rebuild, which clears the content and recreates both boxes from the item's
 * current values. layoutChildren sizes the content to the skin's whole area.
 */
package com.gluonhq.impl.charm.navigation.skin;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public final class ItemSkin extends SkinBase<NavigationDrawer.Item> {

    private HBox content = new HBox();

    public ItemSkin(NavigationDrawer.Item control) {
        super(control);
        
        content.getStyleClass().add("item-content");
        getChildren().setAll(content);

        rebuild();
        // Registered with the skin, so a replaced skin's dispose removes them.
        registerInvalidationListener(getSkinnable().titleProperty(), ItemTitleListener.create(this)::invalidated);
        registerInvalidationListener(getSkinnable().graphicProperty(), ItemGraphicListener.create(this)::invalidated);
    }

    @Override 
    protected final void layoutChildren(double x, double y, double w, double h) {
        content.resizeRelocate(x, y, w, h);
    }

    /**
     * Clears and recreates every box, so it can run repeatedly; the item's graphic node moves into
     * the newly created box, because a JavaFX node has only one parent.
     */
    final void rebuild() {
        content.getChildren().clear();
        // The graphic box is always added to the content, but receives its style class and
        // alignment only when the item has a graphic; with no graphic it stays empty and unstyled.
        HBox graphic = new HBox();
        Node itemGraphic = getSkinnable().getGraphic();
        if (itemGraphic != null) {
            graphic.getStyleClass().setAll("image-box");
            graphic.setAlignment(Pos.CENTER_LEFT);
            graphic.getChildren().add(itemGraphic);
            getChildren().add(graphic);
        }
        content.getChildren().add(graphic);

        String itemTitle = getSkinnable().getTitle();
        // A null title becomes an empty label, and the label grows to take the row's spare width.
        Label title = new Label(itemTitle == null ? "" : itemTitle);
        HBox.setHgrow(title, Priority.ALWAYS);
        
        HBox text = new HBox(title);
        text.getStyleClass().setAll("text-box");
        text.setAlignment(Pos.CENTER_LEFT);

        getChildren().add(text);
        content.getChildren().add(text);
    }

}
