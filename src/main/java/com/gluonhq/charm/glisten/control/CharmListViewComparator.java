/*
 * Makes a CharmListView usable as a Comparator: each comparison goes to CharmListView.compareItems
 * with the view bound at creation.
 */
package com.gluonhq.charm.glisten.control;

import java.util.Comparator;

final class CharmListViewComparator implements Comparator {
    private final CharmListView view;

    private CharmListViewComparator(CharmListView view) {
        this.view = view;
    }

    private int compare_Hidden(Object o1, Object o2) {
        return CharmListView.compareItems(this.view, o1, o2);
    }

    @Override
    public int compare(Object first, Object second) {
        // The sign of the result is whatever compareItems returns, and the raw types let item
        // objects of any class through unchecked.
        return this.compare_Hidden(first, second);
    }

    public static Comparator of(CharmListView view) {
        return new CharmListViewComparator(view);
    }
}
