package com.gluonhq.charm.glisten.control;

import javafx.scene.control.ListCell;

/**
 * A cell of a {@link CharmListView}, for regular rows and header rows alike. The list's skin
 * copies its text, graphic and style into the rows it shows.
 */
public class CharmListCell<T> extends ListCell<T> {

    @Override
    public void updateItem(T item, boolean empty) {
        // Subclasses that fill the cell must keep calling super so the item and empty state stay
        // set.
        super.updateItem(item, empty);
    }
}
