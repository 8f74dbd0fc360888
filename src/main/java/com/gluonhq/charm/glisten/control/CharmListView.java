package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.CharmListSkin;
import com.gluonhq.impl.charm.ui.control.skin.headers.HeadersList;

import java.util.Comparator;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;

/**
 * A list whose items are grouped under header rows. The headers function gives each item's
 * group key; groups are ordered by the headers comparator (the keys' natural order when none is
 * set) and the items within a group by the comparator (their given order when none is set). The
 * current group's header floats at the top of the list while it scrolls.
 * <p>
 * With an {@link #onPullToRefreshProperty() onPullToRefresh} handler, pulling the list down at
 * its top shows a refresh indicator and runs the handler on a background thread; the indicator
 * hides when the handler returns.
 */
public class CharmListView<T, K extends Comparable> extends Control {

    private final ObjectProperty<ObservableList<T>> items = new SimpleObjectProperty<>(this, "items");
    private final ObjectProperty<Function<T, K>> headersFunction = new SimpleObjectProperty<>(this, "headersFunction");
    private final ObjectProperty<Comparator<? super T>> comparator = new SimpleObjectProperty<>(this, "comparator");
    private final ObjectProperty<Comparator<? super K>> headersComparator = new SimpleObjectProperty<>(this, "headersComparator");
    private final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactory = new SimpleObjectProperty<>(this, "cellFactory");
    private final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellHeaderFactory = new SimpleObjectProperty<>(this, "cellHeaderFactory");
    private final ObjectProperty<Node> placeholder = new SimpleObjectProperty<>(this, "placeholder");
    private final BooleanProperty floatingHeaderVisible = new SimpleBooleanProperty(this, "floatingHeaderVisible", true);
    private final ObjectProperty<EventHandler<ActionEvent>> onPullToRefresh = new SimpleObjectProperty<>(this, "onPullToRefresh");
    private final BooleanProperty refreshIndicatorVisible = new SimpleBooleanProperty(this, "refreshIndicatorVisible");

    /**
     * Replaced, not updated, when items, headers function or comparators change; a reference kept
     * earlier goes stale.
     */
    private HeadersList<T, K> headersList;

    public CharmListView() {
        // Starts with an empty, modifiable list.
        this(FXCollections.observableArrayList());
    }

    public CharmListView(ObservableList<T> items) {
        getStyleClass().add("charm-list-view");
        // Set before the rebuild listeners exist, so the first headers list is built by the
        // explicit call below.
        setItems(items);
        rebuildHeadersList();
        // Registered before any skin exists, so the headers list is new when the skin's own
        // listeners ask for it.
        ChangeListener<Object> rebuild = (o, ov, nv) -> rebuildHeadersList();
        // Only a replaced value fires: adding to or removing from the current list does not, nor
        // does a new list with the same elements in the same order.
        this.items.addListener(rebuild);
        headersFunction.addListener(rebuild);
        comparator.addListener(rebuild);
        headersComparator.addListener(rebuild);
    }

    private void rebuildHeadersList() {
        headersList = new HeadersList<T, K>(getItems(), getHeadersFunction(), CharmListViewComparator.of(this));
    }

    /**
     * The rows shown: the sorted items with a header row (the first item of its group) before
     * each group.
     */
    public ObservableList<T> getHeadersList() {
        return headersList;
    }

    /**
     * Orders items by their group key first, then by the list's comparator.
     */
    static int compareItems(CharmListView view, Object o1, Object o2) {
        // Without a headers function there is no grouping; items compare by the comparator alone.
        Function f = view.getHeadersFunction();
        if (f != null) {
            // With no headers comparator, a null key for the first item throws
            // NullPointerException in compareTo.
            Comparable k1 = (Comparable) f.apply(o1);
            Comparable k2 = (Comparable) f.apply(o2);
            Comparator hc = view.getHeadersComparator();
            // Keys "A" and "B" with no headers comparator give a negative value, so group A comes
            // first.
            int c = hc != null ? hc.compare(k1, k2) : k1.compareTo(k2);
            if (c != 0) {
                return c;
            }
        }
        Comparator ic = view.getComparator();
        // Without an item comparator, any two items of one group compare equal.
        return ic != null ? ic.compare(o1, o2) : 0;
    }

    /**
     * The text of a header row: the key of the item's group.
     */
    public String toString(T item) {
        // Without a headers function the item itself is shown; a null key shows as "null".
        return getHeadersFunction() == null ? String.valueOf(item) : String.valueOf(getHeadersFunction().apply(item));
    }

    /**
     * Scrolls the list so that the row of the given item (its group's header row for the first
     * item of a group) is at the top.
     */
    public void scrollTo(T item) {
        // indexOf matches by equals; an item not found, or a list with another or no skin yet,
        // leaves the scroll as it is.
        int index = headersList.indexOf(item);
        if (index >= 0 && getSkin() instanceof CharmListSkin) {
            ((CharmListSkin<T, K>) getSkin()).scrollToIndex(index);
        }
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // JavaFX asks for this skin when the control first needs one.
        return new CharmListSkin<>(this);
    }

    public final ObjectProperty<ObservableList<T>> itemsProperty() { return items; }
    public final ObservableList<T> getItems() { return items.get(); }
    public final void setItems(ObservableList<T> value) { items.set(value); }

    public final ObjectProperty<Function<T, K>> headersFunctionProperty() { return headersFunction; }
    public final Function<T, K> getHeadersFunction() { return headersFunction.get(); }
    public final void setHeadersFunction(Function<T, K> value) { headersFunction.set(value); }

    public final ObjectProperty<Comparator<? super T>> comparatorProperty() { return comparator; }
    public final Comparator<? super T> getComparator() { return comparator.get(); }
    public final void setComparator(Comparator<? super T> value) { comparator.set(value); }

    public final ObjectProperty<Comparator<? super K>> headersComparatorProperty() { return headersComparator; }
    public final Comparator<? super K> getHeadersComparator() { return headersComparator.get(); }
    public final void setHeadersComparator(Comparator<? super K> value) { headersComparator.set(value); }

    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactoryProperty() { return cellFactory; }
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getCellFactory() { return cellFactory.get(); }
    public final void setCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> value) { cellFactory.set(value); }

    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellHeaderFactoryProperty() { return cellHeaderFactory; }
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getHeaderCellFactory() { return cellHeaderFactory.get(); }
    public final void setHeaderCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> value) { cellHeaderFactory.set(value); }

    public final ObjectProperty<Node> placeholderProperty() { return placeholder; }
    public final Node getPlaceholder() { return placeholder.get(); }
    public final void setPlaceholder(Node value) { placeholder.set(value); }

    public final BooleanProperty floatingHeaderVisibleProperty() { return floatingHeaderVisible; }
    public final boolean isFloatingHeaderVisible() { return floatingHeaderVisible.get(); }
    public final void setFloatingHeaderVisible(boolean value) { floatingHeaderVisible.set(value); }

    /**
     * The handler run when the list is pulled down at its top. It runs on a background thread,
     * not the JavaFX thread.
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onPullToRefreshProperty() { return onPullToRefresh; }
    public final EventHandler<ActionEvent> getOnPullToRefresh() { return onPullToRefresh.get(); }
    public final void setOnPullToRefresh(EventHandler<ActionEvent> value) { onPullToRefresh.set(value); }

    public final BooleanProperty refreshIndicatorVisibleProperty() { return refreshIndicatorVisible; }
    public final boolean isRefreshIndicatorVisible() { return refreshIndicatorVisible.get(); }
    public final void setRefreshIndicatorVisible(boolean value) { refreshIndicatorVisible.set(value); }
}
