/*
 * Puts the card pane's cards into a VBox inside a vertical ScrollPane. The VBox's children are
 * bound to the card list, so adding or removing cards updates the column until dispose unbinds it.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.CardPane;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.VBox;

/**
 * Shows the card pane's cards in a column that scrolls vertically and fills the pane's width.
 */
public class CardPaneSkin extends SkinBase<CardPane> {

    private final ScrollPane scrollPane = new ScrollPane();
    private final VBox column = new VBox();

    public CardPaneSkin(CardPane cardPane) {
        super(cardPane);
        column.getStyleClass().add("cards");
        Bindings.bindContent(column.getChildren(), cardPane.getCards());
        scrollPane.setContent(column);
        // The column takes the viewport's width, so there is never anything to scroll
        // horizontally.
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        getChildren().add(scrollPane);
    }

    @Override public void dispose() {
        Bindings.unbindContent(column.getChildren(), getSkinnable().getCards());
        super.dispose();
    }

    /**
     * With the ScrollPane's default range, 0 scrolls to the top and 1 to the bottom.
     */
    public void setVvalue(double position) {
        scrollPane.setVvalue(position);
    }
}
