/*
 * Places GridSpan children either as a vertical stack or on a 12-column grid that wraps onto new
 * lines. GridRowListener keeps the children equal to the spans list and links each span back to
 * this row; isNarrow climbs those links to the outermost span to pick the mode. layoutChildren
 * reads the rowCount left by the latest computePrefHeight call.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;

@DefaultProperty("spans")
public class GridRow extends Region {
    
    /**
     * Set by the enclosing GridSpan; isNarrow throws while it is null, so a row must sit inside a
     * span before it is measured or laid out.
     */
    GridSpan parentSpan;
    
    final ObservableList<GridSpan> spans;
    
    /**
     * Number of grid lines found by the last computePrefHeight; reset to 1 there and left at 1 in
     * narrow mode.
     */
    private int rowCount = 1;
    
    public GridRow() {
        // The null reaches the varargs constructor as a null array, which the check there skips.
        this(null);
    }
    
    public GridRow(GridSpan... spans) {
        getStyleClass().add("grid-row");
        this.spans = FXCollections.observableArrayList();
        // Added before the initial spans so that they too become children and get their parentRow
        // set.
        this.spans.addListener(GridRowListener.create(this));
        if (spans != null) {
            this.spans.addAll(spans);
        }
    }
    
    public final ObservableList<GridSpan> getSpans() {
        return spans;
    }

    /** Opens the children to this package, for GridRowListener. */
    @Override
    protected ObservableList<Node> getChildren() {
        return super.getChildren();
    }
    
    @Override
    protected void layoutChildren() {
        double fullWidth = getWidth() - (snappedLeftInset() + snappedRightInset());
        double fullHeight = getHeight() - (snappedTopInset() + snappedBottomInset());
        double x = snappedLeftInset();
        double y = snappedTopInset();
        double width, height;
        if (isNarrow()) {
            for (int i = 0, s = spans.size(); i < s; i++) {
                GridSpan span = spans.get(i);
                height = span.prefHeight(fullWidth);
                span.resizeRelocate(x, y, fullWidth, height);
                y += height;
            }
        } else {
            // Each column gets a twelfth of the width, and all lines share the height equally.
            double columnWidth = fullWidth / 12;
            // Horizontal autolayout
            int columnOffset = 0;
            double rowHeight = fullHeight / rowCount;
            for (int i = 0, s = spans.size(); i < s; i++) {
                GridSpan span = spans.get(i);
                int size = span.getSpan().getSpan();
                int offset = span.getOffset().getOffset();
                // A span that would pass column 12 starts a new line at the left edge with its
                // offset dropped; e.g. sizes 6, 4, 4 reach 6, then 10, then 14 > 12, so the third
                // wraps and columnOffset becomes 4.
                if (columnOffset + size + offset > 12) {
                    y += rowHeight;
                    // New row
                    x = snappedLeftInset();
                    columnOffset = size;
                    width = size * columnWidth;
                    height = rowHeight;
                    span.resizeRelocate(x, y, width, height);
                    x += width;
                } else {
                    columnOffset += size + offset;
                    double startOffsetX = x + offset * columnWidth;
                    width = size * columnWidth;
                    span.resizeRelocate(startOffsetX, y, width, rowHeight);
                    x = startOffsetX + width;
                }
            }
        }
    }

    /**
     * Uses the same wrap rule as layoutChildren so rowCount matches the lines it lays out; spans
     * are measured at their column width, or the full width when narrow.
     */
    @Override
    protected double computePrefHeight(double width) {
        // Sum of span heights when narrow, otherwise the tallest span of a row
        double prefHeight = 0;
        boolean narrow = isNarrow();
        double columnWidth = width / 12;
        int columnOffset = 0;
        rowCount = 1;
        for (int i = 0, s = spans.size(); i < s; i++) {
            GridSpan span = spans.get(i);
            int size = span.getSpan().getSpan();
            int offset = span.getOffset().getOffset();
            double h = span.prefHeight(narrow ? width : size * columnWidth);
            if (narrow) {
                prefHeight += h;
            } else if (columnOffset + size + offset > 12) {
                // New row
                columnOffset = size;
                rowCount++;
                prefHeight = Math.max(prefHeight, h);
            } else {
                columnOffset += size + offset;
                prefHeight = Math.max(prefHeight, h);
            }
        }
        // Every line is taken to be as tall as the tallest span.
        return prefHeight * rowCount + snappedTopInset() + snappedBottomInset();
    }
    
    @Override
    protected double computeMaxHeight(double width) {
        return computePrefHeight(width);
    }
    
    /**
     * Climbs span to row until a span without parentRow, then compares that outermost span's inner
     * width with 767, so nested rows switch mode with the top one; e.g. 700 gives narrow, 800
     * wide.
     */
    final boolean isNarrow() {
        GridRow row = this;
        boolean isNarrow = false;
        
        while (row != null) {
            if (row.parentSpan == null) {
                throw new IllegalStateException("parentSpan should never be null");
            }
            GridSpan par = row.parentSpan;
            if (par.parentRow == null) {
                double width = par.getWidth() - (par.snappedLeftInset() + par.snappedRightInset());
                isNarrow = width < 767;
                row = null;
            } else {
                row = par.parentRow;
            }
        }
        return isNarrow;
    }
}
