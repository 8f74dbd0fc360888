/*
 * Lays out a navigation drawer as one VBox: an optional header, a box of items, a growing spacer
 * and an optional footer. Any change of the header, the footer or the items list runs rebuild(),
 * which recreates the whole column rather than patching it.
 */
package com.gluonhq.impl.charm.navigation.skin;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.beans.Observable;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Drawer skin: the header, the items and, at the bottom, the footer, in one column rebuilt
 * whenever one of them changes.
 */
public final class NavigationDrawerSkin extends javafx.scene.control.SkinBase<NavigationDrawer> {

    private final VBox content = new VBox();
    private final VBox items = new VBox();
    private final Region spacer = new Region();

    public NavigationDrawerSkin(NavigationDrawer control) {
        super(control);
        content.getStyleClass().add("drawer-content");
        items.getStyleClass().add("items");
        // The spacer takes all spare height, which pushes the footer to the bottom.
        VBox.setVgrow(spacer, Priority.ALWAYS);
        getChildren().setAll(content);

        // Builds the first column, since the listeners below react only to later changes.
        rebuild(null);
        // Registered with the skin, so a replaced skin's dispose removes them.
        registerInvalidationListener(control.headerProperty(), this::rebuild);
        registerListChangeListener(control.getItems(), c -> rebuild(null));
        registerInvalidationListener(control.footerProperty(), this::rebuild);
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        content.resizeRelocate(x, y, w, h);
    }

    private void rebuild(Observable o) {
        NavigationDrawer drawer = getSkinnable();
        items.getChildren().setAll(drawer.getItems());
        // Resets the column to the items and the spacer first, so a header or footer that was set
        // to null drops out.
        content.getChildren().setAll(items, spacer);
        if (drawer.getHeader() != null) {
            content.getChildren().add(0, drawer.getHeader());
        }
        if (drawer.getFooter() != null) {
            content.getChildren().add(drawer.getFooter());
        }
    }
}
