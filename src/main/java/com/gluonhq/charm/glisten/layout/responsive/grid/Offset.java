package com.gluonhq.charm.glisten.layout.responsive.grid;

/**
 * How many grid columns are left empty before a {@link GridSpan}.
 */
public enum Offset {
    OFFSET_0, OFFSET_1, OFFSET_2, OFFSET_3, OFFSET_4, OFFSET_5, OFFSET_6, OFFSET_7, OFFSET_8, OFFSET_9, OFFSET_10, OFFSET_11;

    /**
     * @return the number of empty columns, 0 to 11
     */
    public int getOffset() {
        // Relies on declaration order: OFFSET_n must stay at ordinal n.
        return ordinal();
    }
}
