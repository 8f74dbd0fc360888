/*
 * Keeps a GridRow's child list and each span's parentRow link in step with its spans list.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import javafx.collections.ListChangeListener;

final class GridRowListener implements javafx.collections.ListChangeListener {
    private final GridRow row;
    
    private GridRowListener(GridRow row) {
        this.row = row;
    }
    
    /**
     * Every change, whatever its kind, rebuilds all children from spans and reassigns parentRow,
     * which isNarrow needs to climb upward.
     */
    @Override
    public final void onChanged(javafx.collections.ListChangeListener.Change change) { 
        // update
        row.getChildren().setAll(row.spans);
        // Set parent row
        for (GridSpan span : row.spans) {
            span.parentRow = row;
        }
    }

    /**
     *
     * @param row row
     * @return Factory created ListChangeListener
     */
    public static ListChangeListener create(GridRow row) {
        return new GridRowListener(row);
    }
}
