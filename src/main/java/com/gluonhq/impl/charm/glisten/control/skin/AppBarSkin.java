/*
 * Rebuilds the bar's row from scratch whenever the nav icon, title, action items or menu items
 * change, reusing one title box and one menu button. The constructor registers one shared listener
 * and then calls update once to build the first row. The context menu's items stay tied to the
 * bar's menu items by a content binding, so update only decides whether the menu button appears.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/**
 * Lays the app bar out in a row: nav icon, title (taking the free width), action items, and a
 * button that opens the menu items when there are any. The row's spacing is the bar's spacing.
 */
public class AppBarSkin extends SkinBase<AppBar> {

    private final HBox row = new HBox();
    private final StackPane titleBox = new StackPane();
    private final ContextMenu menu = new ContextMenu();
    private final Button menuButton = MaterialDesignIcon.MORE_VERT.button();

    public AppBarSkin(AppBar bar) {
        super(bar);
        row.setAlignment(Pos.CENTER_LEFT);
        row.spacingProperty().bind(bar.spacingProperty());
        titleBox.getStyleClass().add("title-box");
        titleBox.setAlignment(Pos.CENTER_LEFT);
        // The title box takes all spare width, which pushes the action items and menu button to
        // the right end.
        HBox.setHgrow(titleBox, Priority.ALWAYS);
        menuButton.setOnAction(e -> menu.show(menuButton, Side.BOTTOM, 0, 0));
        // The menu mirrors every change to the bar's menu items, so update never copies them.
        Bindings.bindContent(menu.getItems(), bar.getMenuItems());
        // update reads each watched property, which validates it again, so later changes keep
        // firing this invalidation listener.
        InvalidationListener update = o -> update();
        bar.navIconProperty().addListener(update);
        bar.titleProperty().addListener(update);
        bar.getActionItems().addListener(update);
        bar.getMenuItems().addListener(update);
        getChildren().add(row);
        update();
    }

    private void update() {
        AppBar bar = getSkinnable();
        // Clearing and re-adding keeps the order fixed at nav icon, title box, action items, menu
        // button.
        row.getChildren().clear();
        if (bar.getNavIcon() != null) {
            row.getChildren().add(bar.getNavIcon());
        }
        if (bar.getTitle() != null) {
            // setAll replaces the previous title node; a null title leaves the box empty but still
            // in the row.
            titleBox.getChildren().setAll(bar.getTitle());
        } else {
            titleBox.getChildren().clear();
        }
        row.getChildren().add(titleBox);
        row.getChildren().addAll(bar.getActionItems());
        if (!bar.getMenuItems().isEmpty()) {
            row.getChildren().add(menuButton);
        }
    }
}
