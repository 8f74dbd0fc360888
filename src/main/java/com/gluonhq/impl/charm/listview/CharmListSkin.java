/*
 * Shows the control's items, with section header rows mixed in, through an inner ListView whose
 * item list is the control's headers list, while a BitSet marks which indices are header rows. The
 * cell factory gives each row a header or regular CharmListCell renderer and copies that cell's
 * text, graphic and style into the ListCell. When a headers function is set at construction, a
 * floating label over the top shows the header of the section in view: scroll bar changes run
 * updateFloatingHeader, which sets stickyIndex, and the stickyIndex listener renders that header.
 * Changes to items, headers function or comparators reset this state and rebuild from the
 * control's current headers list. Pull-to-refresh is wired as event filters on the VirtualFlow
 * once the inner ListView has its skin: a touch press at the top arms a pull, scrolls grow it, and
 * a release past the threshold runs the control's handler on a background thread.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.CharmListCell;
import com.gluonhq.charm.glisten.control.CharmListView;
import com.gluonhq.impl.charm.ui.control.PullToRefreshControl;
import com.gluonhq.impl.charm.ui.control.skin.headers.HeadersList;
import com.gluonhq.impl.charm.ui.util.PlatformUtil;

import java.util.BitSet;
import java.util.Comparator;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.SkinBase;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

/**
 * T is the item type and K the header key type; both header and item rows are values of T in one
 * list.
 */
public class CharmListSkin<T, K extends Comparable> extends SkinBase<CharmListView<T, K>> {

    private final static Logger LOGGER = Logger.getLogger(CharmListSkin.class.getName());

    /**
     * A pull must reach this distance for a release to start a refresh. It is also the divisor for
     * the indicator's progress and the Y position the indicator rests at while refreshing.
     */
    final static double PULL_THRESHOLD = 35.0;
    /**
     * Upper bound on pullDistance. At 55 the indicator shows progress 55/35, about 1.57.
     */
    final static double PULL_LIMIT = 55.0;

    /**
     * Index in the headers list of the header shown in the floating label. -1 means none, and the
     * listener then leaves the label unchanged.
     */
    private final IntegerProperty stickyIndex = new SimpleIntegerProperty(-1);
    /**
     * True when the first row that starts inside the viewport is a header. Together with
     * headerOffset it drives the label's push-up binding.
     */
    private final BooleanProperty firstCellIsHeader = new SimpleBooleanProperty();

    /**
     * Bound to that header row's layoutY while firstCellIsHeader is true, otherwise 0.
     */
    private final DoubleProperty headerOffset = new SimpleDoubleProperty();
    /**
     * Any change to the current headers list rebuilds everything. refreshHeaders moves this
     * listener from the old list to the new one.
     */
    private final ListChangeListener<T> itemsListener = change -> {
        resetState();
        refreshHeaders();
    };

    /**
     * Bound to the inner scroll bar's width once that bar is found. The label's width and clip
     * leave this strip uncovered.
     */
    final DoubleProperty scrollBarWidth = new SimpleDoubleProperty();
    /**
     * True once the first row starting in the viewport is past index 0.
     */
    final BooleanProperty headerVisible = new SimpleBooleanProperty();
    /**
     * Last index handled by updateFloatingHeader. Resetting it to -1 forces a full recompute on
     * the next call.
     */
    final IntegerProperty firstVisibleIndex = new SimpleIntegerProperty(-1);
    final Label floatingHeaderLabel;
    final CharmListView<T, K> charmListView;
    final ListView<T> listView;
    VirtualFlow virtualFlow;
    ScrollBar scrollBar;
    CharmListCell<T> headerCell;
    private HeadersList<T, K> headers;
    /**
     * Bit i is set when row i of the headers list is a header. It is replaced on every
     * refreshHeaders.
     */
    BitSet headerIndices;
    /**
     * Screen Y of the last mouse press, or -1 when no press is pending. It tells a drag apart from
     * a click.
     */
    double pressScreenY = -1;

    PullToRefreshControl refreshIndicator;
    /**
     * How far the current pull has gone, in pixels after slowdown. pullEnabled is true only
     * between an armed touch press and the release.
     */
    double pullDistance;
    boolean pullEnabled;
    PullTouchPressedFilter touchPressedFilter;
    PullTouchReleasedFilter touchReleasedFilter;
    PullScrollFilter scrollFilter;
    
    public CharmListSkin(CharmListView<T, K> charmListView) {
        super(charmListView);
        this.charmListView = charmListView;
        listView = new ListView<>();
        // The VirtualFlow and scroll bar exist only after the inner ListView has a skin, so setup
        // waits for the skin property. The listener removes itself, so this runs once.
        listView.skinProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable skinner) {
                if (listView.skinProperty() != null) {
                    listView.skinProperty().removeListener(this);
                    // Both nodes are found by CSS style class inside the default ListView skin.
                    virtualFlow = (VirtualFlow) listView.lookup(".virtual-flow");
                    scrollBar = (ScrollBar) listView.lookup(".scroll-bar");
                    scrollBarWidth.bind(scrollBar.widthProperty());
                    // Every scroll position change re-evaluates which header should float and
                    // whether the label shows.
                    scrollBar.valueProperty().addListener(observable -> {
                        headerVisible.set(updateFloatingHeader());
                    });
                    
                    touchPressedFilter = new PullTouchPressedFilter();
                    touchReleasedFilter = new PullTouchReleasedFilter();
                    scrollFilter = new PullScrollFilter();
                    pullEnabled = false;

                    CharmListView control = getSkinnable();

                    // Filters are added here only if a handler is already set. Later handler
                    // changes go through pullToRefreshHandlerChanged.
                    control.onPullToRefreshProperty().addListener(PullToRefreshHandlerListener.create(CharmListSkin.this));
                    if (control.getOnPullToRefresh() != null) {
                        virtualFlow.addEventFilter(ScrollEvent.SCROLL, scrollFilter);
                        virtualFlow.addEventFilter(TouchEvent.TOUCH_RELEASED, touchReleasedFilter);
                        virtualFlow.addEventFilter(TouchEvent.TOUCH_PRESSED, touchPressedFilter);
                    }    
                    control.refreshIndicatorVisibleProperty().addListener(RefreshIndicatorVisibleListener.create(CharmListSkin.this));
                }
            }
        });

        // Header rows and item rows live in this one list, so ListView indices count headers too.
        headers = (HeadersList<T, K>) charmListView.getHeadersList();
        listView.setItems(headers);
        headerIndices = headers.getHeaderIndices();

        listView.setPlaceholder(charmListView.getPlaceholder());
        listView.setCellFactory((view) -> {
            ListCell<T> listCell = new ListCell<T>() {
                // Each ListCell lazily creates one header and one regular renderer and reuses them
                // as the VirtualFlow recycles it between row kinds. The CharmListCells are never
                // added to the scene.
                private CharmListCell<T> currentCell;
                private CharmListCell<T> cachedRegularCell;
                private CharmListCell<T> cachedHeaderCell;

                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null && !empty) {
                        // Header or regular is decided by the row's index in the headers list, not
                        // by the item's value.
                        if (headerIndices.get(getIndex())) {
                            if (cachedHeaderCell == null) {
                                if (getSkinnable().getHeaderCellFactory() != null) {
                                    cachedHeaderCell = getSkinnable().getHeaderCellFactory().call(charmListView);
                                } else {
                                    cachedHeaderCell = createDefaultCell(true);
                                }
                            }
                            currentCell = cachedHeaderCell;
                            // A recycled cell may carry the other kind's class, so it is removed
                            // before adding, leaving exactly one of the two.
                            getStyleClass().removeAll("regular-cell");
                            if (!getStyleClass().contains("header-cell")) {
                                getStyleClass().add("header-cell");
                            }
                        } else {
                            if (cachedRegularCell == null) {
                                if (getSkinnable().getCellFactory() != null) {
                                    cachedRegularCell = getSkinnable().getCellFactory().call(charmListView);
                                } else {
                                    cachedRegularCell = createDefaultCell(false);
                                }
                            }
                            currentCell = cachedRegularCell;
                            getStyleClass().removeAll("header-cell");
                            if (!getStyleClass().contains("regular-cell")) {
                                getStyleClass().add("regular-cell");
                            }
                        }
                        // The renderer computes the content, and the visible ListCell takes a copy
                        // of it.
                        currentCell.updateItem(item, empty);
                        setGraphicTextGap(currentCell.getGraphicTextGap());
                        setText(currentCell.getText());
                        setGraphic(currentCell.getGraphic());
                        setStyle(currentCell.getStyle());
                    } else {
                        setText(null);
                        setGraphic(null);
                        setStyle(null);
                    }
                }
            };
            // Node caching is turned on only when PlatformUtil reports it should be.
            if (PlatformUtil.useNodeCache()) {
                listCell.setCache(true);
            }
            return listCell;
        });

        getChildren().add(listView);

        floatingHeaderLabel = new Label();
        floatingHeaderLabel.setPrefWidth(Double.MAX_VALUE);
        floatingHeaderLabel.getStyleClass().addAll("floating-header", "list-cell", "header-cell");

        // The floating header is built only when a headers function exists at construction. A
        // function set later just rebuilds the rows.
        if (charmListView.getHeadersFunction() != null) {
            if (getSkinnable().getHeaderCellFactory() != null) {
                // A separate renderer for the floating label, never placed in the scene itself.
                headerCell = getSkinnable().getHeaderCellFactory().call(charmListView);
            } else {
                headerCell = createDefaultCell(true);
            }

            stickyIndex.addListener(StickyIndexListener.create(this));

            // The label shows only when the control allows it and the view has scrolled past row
            // 0.
            floatingHeaderLabel.visibleProperty().bind(Bindings.and(charmListView.floatingHeaderVisibleProperty(), headerVisible));
            PseudoClass p = PseudoClass.getPseudoClass("snapped");
            // "snapped" is on while translateY is negative, that is, while the next header is
            // pushing the label up.
            floatingHeaderLabel.translateYProperty().addListener(SnappedPseudoClassListener.create(this, p));
            Rectangle floatingHeaderClip = new Rectangle();
            // The clip width matches computeClipWidth, and its height is the label's height plus
            // 10.
            floatingHeaderClip.widthProperty().bind(Bindings.createDoubleBinding(ClipWidthCallable.create(this),
                listView.widthProperty(), scrollBarWidth, listView.paddingProperty()));
            floatingHeaderClip.heightProperty().bind(floatingHeaderLabel.heightProperty().add(10));
            floatingHeaderLabel.setClip(floatingHeaderClip);

            // When a header row starts closer to the top than the label's height, the label moves
            // up by the difference. For example, with a 30 px label and a header at layoutY 12,
            // translateY is 12 − 30 = −18. Otherwise translateY is 0.
            floatingHeaderLabel.translateYProperty().bind(
                Bindings.when(firstCellIsHeader.and(headerOffset.lessThan(floatingHeaderLabel.heightProperty())))
                .then(headerOffset.subtract(floatingHeaderLabel.heightProperty())).otherwise(0)
            );
            getChildren().add(floatingHeaderLabel);
        }

        // Clips the control to its own bounds, so the refresh indicator and the shifted label
        // never draw outside it.
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(charmListView.widthProperty());
        clip.heightProperty().bind(charmListView.heightProperty());
        charmListView.setClip(clip);

        headers.addListener(itemsListener);
        // These listeners are built through small factory classes that call back into the static
        // methods below.
        charmListView.itemsProperty().addListener(ItemsChangeListener.create(this));
        charmListView.headersFunctionProperty().addListener(HeadersFunctionListener.create(this));
        charmListView.comparatorProperty().addListener(ComparatorChangeListener.create(this));
        charmListView.headersComparatorProperty().addListener(HeadersComparatorListener.create(this));
        charmListView.cellFactoryProperty().addListener(CellFactoryChangeListener.create(this, charmListView));
        charmListView.cellHeaderFactoryProperty().addListener((observable, ov, nv) -> {
            listView.refresh();
            // The floating header cell is rebuilt from the new factory, or the default cell when
            // the factory is cleared.
            headerCell = nv != null ? nv.call(charmListView) : createDefaultCell(true);
            charmListView.requestLayout();
            updateFloatingCell(stickyIndex.get());
        });
        charmListView.placeholderProperty().addListener((observable, ov, nv) -> listView.setPlaceholder(nv));

        // A press records its Y position. The filter below compares it with the Y position at
        // release and click.
        listView.setOnMousePressed(event -> pressScreenY = event.getScreenY());
        listView.addEventFilter(MouseEvent.ANY, event -> {
            if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED) || event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                // A move of 10 px or more counts as a drag. For example, a press at 100 and a
                // release at 115 consume the release and return while keeping pressScreenY, so the
                // following click is also consumed and only then reset. A release at 105 passes
                // and resets to -1.
                if (pressScreenY != -1 && Math.abs(event.getScreenY() - pressScreenY) >= 10) {
                    event.consume(); // ignore
                    if (!event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                        return;
                    }
                }
                pressScreenY = -1;
            }
        });

        // Hidden until a pull starts or a refresh is shown. The scroll filter and
        // refreshIndicatorVisibleChanged set its Y position.
        refreshIndicator = new PullToRefreshControl();
        refreshIndicator.setVisible(false);
        getChildren().add(refreshIndicator);        
    }

    /**
     * The arguments are ignored, which lets the other change handlers pass nulls.
     */
    static void itemsChanged(CharmListSkin skin, ObservableValue o, ObservableList ov, ObservableList nv) {
        skin.resetState();
        skin.refreshHeaders();
    }

    static void headersFunctionChanged(CharmListSkin skin, ObservableValue o, Function ov, Function nv) {
        itemsChanged(skin, null, null, null);
    }

    static void comparatorChanged(CharmListSkin skin, ObservableValue o, Comparator ov, Comparator nv) {
        itemsChanged(skin, null, null, null);
    }

    static void headersComparatorChanged(CharmListSkin skin, ObservableValue o, Comparator ov, Comparator nv) {
        itemsChanged(skin, null, null, null);
    }

    static void cellFactoryChanged(CharmListSkin skin, CharmListView charmListView, ObservableValue o, Callback ov, Callback nv) {
        // refresh makes the inner ListView recreate its cells, so new ListCells with empty
        // renderer caches pick up the new factory.
        skin.listView.refresh();
        charmListView.requestLayout();
    }

    static void stickyIndexChanged(CharmListSkin skin, ObservableValue o, Number ov, Number nv) {
        // resetState sets -1, and that leaves the label content as it is.
        if (nv.intValue() >= 0) {
            skin.updateFloatingCell(nv.intValue());
        }
    }

    static void updateSnappedPseudoClass(CharmListSkin skin, PseudoClass p, ObservableValue o, Number ov, Number nv) {
        skin.floatingHeaderLabel.pseudoClassStateChanged(p, nv.doubleValue() < 0);
    }

    /**
     * Clip width in pixels. For example, a 400 px list with a 10 px scroll bar and 5 px padding on
     * each side gives 400 − 10 − 5 − 5 = 380.
     */
    static Object computeClipWidth(CharmListSkin skin) {
        ListView listView = skin.listView;
        return listView.getWidth() - skin.scrollBarWidth.get() - listView.getPadding().getLeft() - listView.getPadding().getRight();
    }

    /**
     * Filters change only when the handler goes from null to non-null or back, so they are never
     * added twice. Swapping one handler for another keeps them, because they read the current
     * handler. This listener is registered only after virtualFlow is found.
     */
    static void pullToRefreshHandlerChanged(CharmListSkin skin, ObservableValue o, EventHandler oldV, EventHandler newV) {
        VirtualFlow virtualFlow = skin.virtualFlow;
        if (oldV == null && newV != null) {
            virtualFlow.addEventFilter(ScrollEvent.SCROLL, skin.scrollFilter);
            virtualFlow.addEventFilter(TouchEvent.TOUCH_RELEASED, skin.touchReleasedFilter);
            virtualFlow.addEventFilter(TouchEvent.TOUCH_PRESSED, skin.touchPressedFilter);
        } else if (oldV != null && newV == null) {
            virtualFlow.removeEventFilter(ScrollEvent.SCROLL, skin.scrollFilter);
            virtualFlow.removeEventFilter(TouchEvent.TOUCH_RELEASED, skin.touchReleasedFilter);
            virtualFlow.removeEventFilter(TouchEvent.TOUCH_PRESSED, skin.touchPressedFilter);
        }
    }

    static void refreshIndicatorVisibleChanged(CharmListSkin skin, ObservableValue o, Boolean oldV, Boolean newV) {
        PullToRefreshControl refreshIndicator = skin.refreshIndicator;
        // Shows a refresh in progress: the indicator rests at the threshold height in the
        // refreshing state, with progress 0.
        if (newV) {
            refreshIndicator.setVisible(true);
            skin.pullDistance = PULL_THRESHOLD;
            refreshIndicator.setProgress(0);
            refreshIndicator.setState(PullToRefreshControl.RefreshState.REFRESHING);
            refreshIndicator.setLayoutY(skin.pullDistance);

            skin.getSkinnable().requestLayout();
        } else {
            refreshIndicator.setVisible(false);
        }
    }

    /**
     * Clears the floating header state so updateFloatingHeader starts fresh. Setting
     * firstVisibleIndex to -1 prevents the index-equality shortcut from skipping the recompute.
     */
    final void resetState() {
        headerVisible.set(false);
        stickyIndex.set(-1);
        firstCellIsHeader.set(false);
        firstVisibleIndex.set(-1);
        stickyIndex.set(-1);
    }

    /**
     * The control may return a different list object after a change, so the listener, items and
     * header bits are all taken again from it.
     */
    final void refreshHeaders() {
        if (headers != null) {
            headers.removeListener(itemsListener);
        }
        headers = (HeadersList<T, K>) charmListView.getHeadersList();
        listView.setItems(headers);
        headerIndices = headers.getHeaderIndices();
        charmListView.requestLayout();
        headerVisible.set(updateFloatingHeader());

        headers.addListener(itemsListener);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // The list fills the content area. The label sits inside the list's padding at the top and
        // leaves out the scroll bar strip. The indicator is centred horizontally, and pull code
        // sets its Y position.
        layoutInArea(listView, contentX, contentY, contentWidth, contentHeight, -1, HPos.CENTER, VPos.CENTER);
        layoutInArea(floatingHeaderLabel,
                contentX + listView.getPadding().getLeft(), contentY + listView.getPadding().getTop(),
                contentWidth - scrollBarWidth.get() - listView.getPadding().getRight() - listView.getPadding().getLeft(),
                contentHeight, -1, HPos.CENTER, VPos.TOP);
        refreshIndicator.setLayoutX(snapPosition(contentWidth / 2));
    }

    /**
     * Returns whether the label should show. Example with rows 0 (header), 1–3 (items) and 4
     * (header): when row 4 is the first in view, firstCellIsHeader is true and previousSetBit(3)
     * is 0, so header 0 floats while row 4 pushes it up. When row 2 is first, previousSetBit(2) is
     * also 0.
     */
    final boolean updateFloatingHeader() {
        ListCell<T> firstVisibleCellWithinViewPort = (ListCell<T>) virtualFlow.getFirstVisibleCell();
        // The first cell that starts inside the viewport: the next one when the first is cut off.
        if (firstVisibleCellWithinViewPort != null && firstVisibleCellWithinViewPort.getLayoutY() < 0) {
            // getVisibleCell can return null when the next row is not in view. In that case the
            // method returns false.
            firstVisibleCellWithinViewPort = (ListCell<T>) virtualFlow.getVisibleCell(firstVisibleCellWithinViewPort.getIndex() + 1);
        }

        if ((firstVisibleCellWithinViewPort != null)) {
            // The binding is rebuilt only when the first index changes. Between changes the
            // layoutY binding follows the header's movement.
            if ((firstVisibleIndex.get() != firstVisibleCellWithinViewPort.getIndex())) {
                firstCellIsHeader.set(headerIndices.get(firstVisibleCellWithinViewPort.getIndex()));
                if (headerOffset.isBound()) {
                    headerOffset.unbind();
                }
                headerOffset.bind(Bindings
                    .when(firstCellIsHeader)
                    .then(firstVisibleCellWithinViewPort.layoutYProperty())
                .otherwise(0));

                // previousSetBit gives -1 when no header precedes the row, and stickyIndex is then
                // left as it is.
                int index = headerIndices.previousSetBit(firstVisibleCellWithinViewPort.getIndex() - (firstCellIsHeader.getValue() ? 1 : 0));
                if (index >= 0) {
                    stickyIndex.set(index);
                }

                firstVisibleIndex.set(firstVisibleCellWithinViewPort.getIndex());
            }

            return firstVisibleIndex.get() > 0;
        }

        return false;
    }
    
    /**
     * An index of -1 skips the update and just copies the renderer's current content again.
     */
    final void updateFloatingCell(int index) {
        if (index >= 0) {
            headerCell.updateItem(headers.get(index), false);
        }
        
        floatingHeaderLabel.setGraphic(headerCell.getGraphic());
        floatingHeaderLabel.setText(headerCell.getText());
        floatingHeaderLabel.setGraphicTextGap(headerCell.getGraphicTextGap());
    }

    @SuppressWarnings("unchecked")
    private CharmListCell<T> createDefaultCell(final boolean header) {
        return new CharmListCell<T>() {
            @Override
            public void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty) {
                    setText(null);
                } else {
                    // Node items are shown as the cell's graphic
                    if (item instanceof Node) {
                        setText(null);
                        setGraphic((Node) item);
                        return;
                    }
                    setText(item == null ? "" : header ? getSkinnable().toString(item) : item.toString());
                }
                setGraphic(null);
            }
        };
    }
    
    /**
     * i is an index into the headers list, which includes header rows.
     */
    public void scrollToIndex(int i) {
        listView.scrollTo(i);
    }

    /**
     * Arms a pull only when a handler exists, no refresh is showing, and the flow is scrolled to
     * the very top.
     */
    final class PullTouchPressedFilter implements EventHandler<TouchEvent> {

        private CharmListSkin skin = CharmListSkin.this;
                
        @Override
        public void handle(TouchEvent event) {
            if (getSkinnable().getOnPullToRefresh() != null && ! skin.charmListView.isRefreshIndicatorVisible()) {
                if (skin.virtualFlow.getPosition() == 0.0) {
                    skin.pullDistance = 0;
                    skin.pullEnabled = true;
                }                
            }
        }
    }
    
    /**
     * Every release disarms the pull and hides the indicator. If the pull reached the threshold,
     * the handler runs on a daemon thread.
     */
    final class PullTouchReleasedFilter implements EventHandler<TouchEvent> {
        
        private PullTouchReleasedFilter() {
        }

        @Override
        public void handle(TouchEvent event) {
            if (getSkinnable().getOnPullToRefresh() != null && ! charmListView.isRefreshIndicatorVisible()) {
                refreshIndicator.setVisible(false);
                pullEnabled = false;
                if (pullDistance >= PULL_THRESHOLD) {
                    if (getSkinnable().getOnPullToRefresh() != null) {
                        final Task refreshTask = new Task() {
                            @Override
                            protected Object call() throws Exception {
                                // The handler runs off the JavaFX Application Thread, so any scene
                                // changes it makes must be posted to it.
                                charmListView.getOnPullToRefresh().handle(new ActionEvent(listView, listView));
                                Platform.runLater(() -> {
                                    charmListView.setRefreshIndicatorVisible(false);
                                });
                                return null;
                            }
                        };
                        // A failing handler ends the refresh too, so pulls work again; the task
                        // would keep its error unseen, so it is logged.
                        refreshTask.setOnFailed(e -> {
                            charmListView.setRefreshIndicatorVisible(false);
                            LOGGER.log(Level.WARNING, "Pull to refresh failed.", refreshTask.getException());
                        });
                        final Thread t = new Thread(refreshTask);
                        t.setDaemon(true);
                        // Set before the thread starts, so the indicator shows the refreshing
                        // state and further pulls are ignored until the refresh ends.
                        charmListView.setRefreshIndicatorVisible(true);
                        t.start();
                    }
                }
            }
        }
    }

    /**
     * Downward scrolls grow the pull, and upward scrolls shrink it only while it is above 0.
     * Growth is 0.4 of the delta below the threshold and 0.2 above it. For example, 30 + 20 × 0.4
     * = 38, then 38 + 20 × 0.2 = 42, capped at 55.
     */
    final class PullScrollFilter implements EventHandler<ScrollEvent> {

        private CharmListSkin skin = CharmListSkin.this;
        
        @Override
        public void handle(ScrollEvent event) {
            double delta = event.getDeltaY();
            if (skin.pullEnabled && (delta > 0 || skin.pullDistance > 0)) {
                if (! getSkinnable().isRefreshIndicatorVisible()) {
                    skin.refreshIndicator.setVisible(true);
                    skin.refreshIndicator.setState(PullToRefreshControl.RefreshState.PULLING);
                    final double slowdown = (skin.pullDistance < PULL_THRESHOLD) ? 0.4 : 0.2;
                    skin.pullDistance += delta * slowdown;
                    if (skin.pullDistance > PULL_LIMIT) {
                        skin.pullDistance = PULL_LIMIT;
                    }
                    skin.refreshIndicator.setProgress(skin.pullDistance / PULL_THRESHOLD);
                    skin.refreshIndicator.setLayoutY(skin.pullDistance);
                    // Scrolling back past 0 hides the indicator, and pullDistance may stay
                    // negative until the next press resets it.
                    if (skin.pullDistance < 0) {
                        skin.refreshIndicator.setVisible(false);
                    }
                }
            }
        }
    }    
}
