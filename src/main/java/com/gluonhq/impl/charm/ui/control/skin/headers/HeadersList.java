package com.gluonhq.impl.charm.ui.control.skin.headers;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableListBase;
import javafx.collections.WeakListChangeListener;

/**
 * The rows of a list with headers: the source items sorted, with one header row before each
 * group of items that share a key. A header row holds the first item of its group; its index is
 * set in {@link #getHeaderIndices()}. The rows are rebuilt on every change of the source.
 */
public class HeadersList<T, K extends Comparable> extends ObservableListBase<T> {

    private final ObservableList<T> source;
    private final Function<T, K> headersFunction;
    private final Comparator<? super T> comparator;
    /**
     * Kept in a field because the source holds it only through a weak listener. A lambda held
     * nowhere else could be collected, and updates would stop.
     */
    private final ListChangeListener<T> sourceListener = c -> rebuild();
    private final BitSet headerIndices = new BitSet();
    private List<T> rows = new ArrayList<>();

    public HeadersList(ObservableList<T> source, Function<T, K> headersFunction, Comparator<? super T> comparator) {
        this.source = source;
        this.headersFunction = headersFunction;
        this.comparator = comparator;
        if (source != null) {
            source.addListener(new WeakListChangeListener<>(sourceListener));
        }
        // Plain build, not rebuild: no one can be listening yet, so no change is fired.
        build();
    }

    public BitSet getHeaderIndices() {
        return headerIndices;
    }

    @Override
    public T get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    private void rebuild() {
        // build assigns a new list and leaves this one untouched, so it can be reported as the
        // removed rows.
        List<T> old = rows;
        build();
        // Empty to empty is no change, so nothing is fired.
        if (!old.isEmpty() || !rows.isEmpty()) {
            beginChange();
            // The whole list is reported as replaced, from 0 to the new size, with every old row
            // removed.
            nextReplace(0, rows.size(), old);
            endChange();
        }
    }

    private void build() {
        List<T> sorted = source == null ? new ArrayList<>() : new ArrayList<>(source);
        // A null comparator sorts by natural order, which needs Comparable items. Groups form only
        // from adjacent items, so the comparator must keep equal keys together, or a key gets
        // several headers.
        sorted.sort(comparator);
        rows = new ArrayList<>();
        // The same BitSet is cleared and reused, so the instance from getHeaderIndices stays
        // current.
        headerIndices.clear();
        K key = null;
        for (T item : sorted) {
            if (headersFunction != null) {
                K itemKey = headersFunction.apply(item);
                // Example: keys A, A, B give rows a1(header), a1, a2, b1(header), b1, with header
                // indices {0, 3}. rows.isEmpty() makes the first item a header even when its key
                // is null.
                if (rows.isEmpty() || !Objects.equals(key, itemKey)) {
                    headerIndices.set(rows.size());
                    rows.add(item);
                    key = itemKey;
                }
            }
            // Without headersFunction the rows are just the sorted items, with no headers.
            rows.add(item);
        }
    }
}
