package com.gluonhq.impl.charm.glisten.layer.popup;

import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * The content of a menu popup: one row per item of a {@link Menu}, in a scroll pane. A sub-menu
 * shows as a header followed by its own items. Pressing a row fires its item, whose action event
 * reaches the item's own parent menu only, then hides the menu.
 */
public class MenuPopupContent {

    private final Menu menu;
    private final VBox box = new VBox();
    private final ScrollPane scrollPane = new ScrollPane(box);
    /**
     * Only the end opacity is set, so the fade starts from whatever the opacity is.
     */
    private final FadeTransition fadeIn = new FadeTransition(Duration.millis(150), scrollPane);

    public MenuPopupContent(Menu menu) {
        this.menu = menu;
        box.getStyleClass().add("menu-content");
        scrollPane.getStyleClass().addAll("popup-content", "menu-popup");
        scrollPane.setFitToWidth(true);
        fadeIn.setToValue(1);
        // Only changes to the top-level items rebuild the rows. A change inside a sub-menu's items
        // is not observed.
        menu.getItems().addListener((InvalidationListener) o -> populate());
        populate();
    }

    private void populate() {
        box.getChildren().clear();
        addItems(menu);
    }

    /**
     * Sub-menus are flattened into the same column, recursively, so nested menus just add more
     * headers and rows.
     */
    private void addItems(Menu parent) {
        for (MenuItem item : parent.getItems()) {
            if (item instanceof SeparatorMenuItem) {
                box.getChildren().add(new Separator());
            } else if (item instanceof Menu) {
                // A header is a label, so pressing it fires nothing.
                Label header = new Label(item.getText(), item.getGraphic());
                header.getStyleClass().add("menu-header");
                box.getChildren().add(header);
                addItems((Menu) item);
            } else {
                Button row = new Button(item.getText(), item.getGraphic());
                // setAll replaces the button's default style classes with "menu-item" alone.
                row.getStyleClass().setAll("menu-item");
                row.setMaxWidth(Double.MAX_VALUE);
                row.disableProperty().bind(item.disableProperty());
                row.setOnAction(e -> {
                    // The item fires before the top menu hides. Even for an item inside a
                    // sub-menu, the top menu is the one hidden.
                    item.fire();
                    menu.hide();
                });
                box.getChildren().add(row);
            }
        }
    }

    public final ScrollPane getScrollPane() {
        return scrollPane;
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
        PopupContent.resetScrollPane(scrollPane, fadeIn);
    }
}
