package com.gluonhq.charm.glisten.layout.responsive.grid;

/**
 * How many of the twelve grid columns a {@link GridSpan} takes.
 */
public enum Span {
    SPAN_1, SPAN_2, SPAN_3, SPAN_4, SPAN_5, SPAN_6, SPAN_7, SPAN_8, SPAN_9, SPAN_10, SPAN_11, SPAN_12;

    /**
     * @return the number of columns, 1 to 12
     */
    public int getSpan() {
        // Ordinals count from zero, so SPAN_1 gives 1 and SPAN_12 gives 12.
        return ordinal() + 1;
    }
}
