/*
 * Tests how the responsive grid places spans in 12 columns: their widths, offsets, wrapping onto
 * new lines, row height, nesting, and stacking at narrow widths. layout wraps the given spans in a
 * SPAN_12 root, sizes that root to the given width, lays it out on the FX thread, and returns x, y
 * and width for each span. At 1200 px one column is 100 px, which is where most of the expected
 * numbers come from.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gluonhq.charm.glisten.FxTestSupport;
import javafx.scene.layout.Region;
import org.junit.jupiter.api.Test;

class GridRowTest {

    /**
     * The span's content is a Region with only a preferred height, so content height is the only
     * thing that sets how tall the span is.
     */
    private static GridSpan span(Span span, Offset offset, double height, GridSpan... nested) {
        Region content = new Region();
        content.setPrefHeight(height);
        return new GridSpan(span, offset, content, nested);
    }

    /** Lays the spans out in an outer span of the given width; returns x, y, width of each. */
    private static double[] layout(double width, GridSpan... spans) {
        return FxTestSupport.call(() -> {
            // The root has no content of its own, only the spans under test.
            GridSpan root = new GridSpan(Span.SPAN_12, Offset.OFFSET_0, null, spans);
            root.resize(width, 1000);
            root.layout();
            double[] boxes = new double[spans.length * 3];
            for (int i = 0; i < spans.length; i++) {
                boxes[3 * i] = spans[i].getLayoutX();
                boxes[3 * i + 1] = spans[i].getLayoutY();
                boxes[3 * i + 2] = spans[i].getWidth();
            }
            return boxes;
        });
    }

    @Test
    void spansTakeTheirColumns() {
        // A 4-column span is 400 px at x 0. The 8-column span follows at x 400 and is 800 px wide.
        assertArrayEquals(new double[] {0, 0, 400, 400, 0, 800},
                layout(1200, span(Span.SPAN_4, Offset.OFFSET_0, 50), span(Span.SPAN_8, Offset.OFFSET_0, 50)));
    }

    @Test
    void offsetLeavesColumnsEmpty() {
        // An offset of 2 starts the first span at 200. The second starts after the first ends at
        // 600, plus one column, so at 700.
        assertArrayEquals(new double[] {200, 0, 400, 700, 0, 400},
                layout(1200, span(Span.SPAN_4, Offset.OFFSET_2, 50), span(Span.SPAN_4, Offset.OFFSET_1, 50)));
    }

    @Test
    void fullRowWrapsAndCountsTheWrappedSpan() {
        GridSpan a = span(Span.SPAN_8, Offset.OFFSET_0, 50);
        GridSpan b = span(Span.SPAN_8, Offset.OFFSET_0, 50);
        GridSpan c = span(Span.SPAN_8, Offset.OFFSET_0, 50);
        // three lines, each as tall as a span: the third span wraps too and stays inside the row
        assertArrayEquals(new double[] {0, 0, 800, 0, 50, 800, 0, 100, 800}, layout(1200, a, b, c));
        // The spans' parent is the row, and its height is three 50 px lines.
        assertEquals(150, a.getParent().getLayoutBounds().getHeight());
    }

    @Test
    void wrappedSpanHeightCountsInTheRowHeight() {
        GridSpan low = span(Span.SPAN_6, Offset.OFFSET_0, 20);
        GridSpan high = span(Span.SPAN_12, Offset.OFFSET_0, 80);
        layout(1200, low, high);
        // Expects the row to be 160 tall for a 20 px span on the first line and an 80 px span
        // wrapped onto the next.
        assertEquals(160, high.getParent().getLayoutBounds().getHeight());
    }

    @Test
    void nestedSpansShareTheirSpanWidth() {
        GridSpan inner = span(Span.SPAN_6, Offset.OFFSET_0, 30);
        GridSpan outer = span(Span.SPAN_6, Offset.OFFSET_6, 40, span(Span.SPAN_6, Offset.OFFSET_0, 30), inner);
        // Offset 6 places the outer span at x 600 with a width of 600 px.
        assertArrayEquals(new double[] {600, 0, 600}, layout(1200, outer));
        // below the 40 px content, in the right half of the 600 px span
        assertArrayEquals(new double[] {300, 40, 300},
                new double[] {inner.getLayoutX(), inner.getParent().getLayoutY(), inner.getWidth()});
    }

    @Test
    void narrowWidthStacksSpansAtFullWidth() {
        GridSpan nested = span(Span.SPAN_6, Offset.OFFSET_0, 30);
        // At 700 px the spans stack at full width: offset 2 is ignored, so x is 0, and the second
        // span starts below the first one's 50 px.
        assertArrayEquals(new double[] {0, 0, 700, 0, 50, 700},
                layout(700, span(Span.SPAN_4, Offset.OFFSET_2, 50),
                        span(Span.SPAN_6, Offset.OFFSET_0, 20, nested)));
        // A nested span also takes the full 700 px at this width.
        assertEquals(700, nested.getWidth());
    }
}
