/*
 * Rebuilds a GridSpan's children whenever its nested rows list changes.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import javafx.collections.ListChangeListener;

final class GridSpanListener implements javafx.collections.ListChangeListener {
    private final GridSpan span;
    
    private GridSpanListener(GridSpan span) {
        this.span = span;
    }

    /**
     * updateChildren also links each nested row, new ones included, back to the span via
     * parentSpan.
     */
    @Override
    public final void onChanged(javafx.collections.ListChangeListener.Change change) {
        span.updateChildren();
    }
    
    /**
     *
     * @param span span
     * @return Factory created ListChangeListener
     */
    public static ListChangeListener create(GridSpan span) {
        return new GridSpanListener(span);
    }
}
