/*
 * Grid cell that stacks an optional content node, an inner GridRow holding its child spans, and
 * any nested rows, top to bottom at full inner width. The enclosing GridRow reads span and offset
 * to place this cell on its 12-column grid. updateChildren rebuilds the children in that stacking
 * order whenever content or nestedRows change, and links nested rows back here.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import javafx.beans.DefaultProperty;
import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;

@DefaultProperty(value = "content")
public class GridSpan extends Region {
    
    GridRow parentRow;
    
    private final Span span;
    private final Offset offset;
    private final GridRow innerRow;
    private final ObservableList<GridRow> nestedRows;
    
    public GridSpan(@NamedArg("span") Span span) {
        this(span, null);
    }

    public GridSpan(@NamedArg("span") Span span, Node content) {
        this(span, Offset.OFFSET_0, content);
    }
    
    public GridSpan(@NamedArg("span") Span span, @NamedArg("offset") Offset offset, @NamedArg("content") Node content) {
        this(span, offset, content, null);
    }
    
    public GridSpan(@NamedArg("span") Span span, @NamedArg("offset") Offset offset, Node content, GridSpan... spans) {
        getStyleClass().add("grid-span");
        // Null span and offset fall back to SPAN_1 and OFFSET_0, so the row's layout never reads
        // null.
        this.span = span == null ? Span.SPAN_1 : span;
        this.offset = offset == null ? Offset.OFFSET_0 : offset;
        nestedRows = FXCollections.observableArrayList();
        nestedRows.addListener(GridSpanListener.create(this));
        // innerRow must exist before setContent, since updateChildren adds it; spans may be a null
        // array, which GridRow tolerates.
        innerRow = new GridRow(spans);
        innerRow.parentSpan = this;
        setContent(content);
        // Needed when content is null: setting null on a still-null property fires no
        // invalidation, so the children would stay empty.
        updateChildren();
    }
    
    /**
     * Any change of content, by setter or binding, rebuilds the children so the new node replaces
     * the old one.
     */
    private final ObjectProperty<Node> content = new SimpleObjectProperty<Node>(this, "content") {
        @Override
        protected final void invalidated() {
            updateChildren();
        }
    };

    /**
     *
     * @return contentProperty
     */
    public final ObjectProperty<Node> contentProperty() {
        return content;
    }
    
    /**
     *
     * @return content
     */
    public final Node getContent() {
        return content.get();
    }
    
    /**
     *
     * @param value content
     */
    public final void setContent(Node value) {
        content.set(value);
    }
    
    public final Span getSpan() {
        return span;
    }
    
    public final Offset getOffset() {
        return offset;
    }
    
    public final ObservableList<GridSpan> getSpans() {
        return innerRow.getSpans();
    }
    
    public final ObservableList<GridRow> getNestedRows() {
        return nestedRows;
    }
    
    /**
     * Heights come from each child's preference and are not scaled to fullHeight;
     * computePrefHeight returns the same sum.
     */
    @Override
    protected void layoutChildren() {
        double fullWidth = getWidth() - (snappedLeftInset() + snappedRightInset());
        double fullHeight = getHeight() - (snappedTopInset() + snappedBottomInset());
        double x = snappedLeftInset();
        double y = snappedTopInset();
        
        final Node n = getContent();
        if (n != null) {
            // Taking the larger of min and pref keeps the content from being squeezed below its
            // minimum.
            double height = Math.max(n.minHeight(fullWidth), n.prefHeight(fullWidth));
            n.resizeRelocate(x, y, fullWidth, height);
            y += height;
        }
        
        double height = innerRow.prefHeight(fullWidth);
        innerRow.resizeRelocate(x, y, fullWidth, height);
        y += height;

        for (int i = 0, s = nestedRows.size(); i < s; i++) {
            GridRow row = nestedRows.get(i);
            height = row.prefHeight(fullWidth);
            row.resizeRelocate(x, y, fullWidth, height);
            y += height;
        }
    }

    @Override
    protected double computePrefHeight(double width) {
        double fullWidth = width - (snappedLeftInset() + snappedRightInset());
        double prefHeight = 0;
        
        final Node n = getContent();
        final double contentHeight = n == null ? 0 : Math.max(n.minHeight(fullWidth), n.prefHeight(fullWidth));
        
        // Calls computePrefHeight directly rather than prefHeight, so a pref height set on the
        // inner row is ignored and its rowCount is recomputed for fullWidth.
        double innerRowHeight = innerRow.computePrefHeight(fullWidth);
        double nestedRowHeight = 0;
        for (int i = 0, s = nestedRows.size(); i < s; i++) {
            GridRow row = nestedRows.get(i);
            nestedRowHeight += row.prefHeight(fullWidth);
        }
        prefHeight += contentHeight + innerRowHeight + nestedRowHeight;
        return prefHeight + snappedTopInset() + snappedBottomInset();
    }
    
    @Override
    protected double computeMaxHeight(double width) {
        return computePrefHeight(width);
    }
    
    /**
     * Clearing first lets repeated calls run without duplicating children.
     */
    final void updateChildren() {
        getChildren().clear();
        if (getContent() != null) {
            getChildren().addAll(getContent());
        }
        getChildren().add(innerRow);
        getChildren().addAll(nestedRows);
        for (GridRow row : nestedRows) {
            row.parentSpan = this;
        }
    }

    
}
