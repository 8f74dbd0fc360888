/*
 * Checks a list control that groups string items under header rows, here keyed by each item's
 * first letter. Tests build the list with byInitial, put it in a stage with show, and read back
 * the visible cells with rows, where header cells get a "#" prefix. They cover group and item
 * order, an item moving to another group when its key changes, reversed group order, the floating
 * header after a scroll, and pull-to-refresh driven by synthetic touch and scroll events. The
 * stage created by show is kept in a field so the after-each hook can close it.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.FxTestSupport;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The class-level timeout applies to each test, so a refresh handler or latch that never releases
 * fails that test after 30 seconds instead of hanging the run.
 */
@Timeout(30)
class CharmListViewTest {

    /**
     * Set by show. Each call replaces the field, so only the last stage a test shows is closed
     * afterwards.
     */
    private Stage stage;

    @AfterEach
    void close() {
        // JUnit creates a new instance for each test, so this is null when the test never called
        // show, as in changedItemMovesToItsNewGroup.
        if (stage != null) {
            FxTestSupport.run(stage::close);
        }
    }

    /**
     * Builds and shows the stage inside FxTestSupport.run, then calls waitForFx before returning
     * the same list. This lets a test write show(byInitial(...), h) and call rows right away.
     */
    private <T> CharmListView<T, String> show(CharmListView<T, String> list, double height) {
        FxTestSupport.run(() -> {
            stage = new Stage();
            stage.setScene(new Scene(list, 300, height));
            stage.show();
        });
        FxTestSupport.waitForFx();
        return list;
    }

    /** The rows on screen, top to bottom; header rows as "#" + their text. */
    private static List<String> rows(CharmListView<?, ?> list) {
        // Empty cells and invisible cells are dropped. Sorting by cell index gives top-to-bottom
        // order whatever order lookupAll returns them in, and a header cell with text "A" comes
        // out as "#A".
        return FxTestSupport.call(() -> list.lookupAll(".list-cell").stream()
                .filter(n -> n instanceof ListCell && !((ListCell<?>) n).isEmpty())
                .map(n -> (ListCell<?>) n)
                .filter(ListCell::isVisible)
                .sorted(Comparator.comparingInt(ListCell::getIndex))
                .map(c -> (c.getStyleClass().contains("header-cell") ? "#" : "") + c.getText())
                .collect(Collectors.toList()));
    }

    /**
     * Both the header key and the item sort are plain string operations. "Bern" and "Berlin" share
     * key "B" and sort as Berlin, Bern because 'l' < 'n'. An empty item would make substring throw
     * StringIndexOutOfBoundsException.
     */
    private static CharmListView<String, String> byInitial(String... items) {
        return FxTestSupport.call(() -> {
            CharmListView<String, String> list = new CharmListView<>(FXCollections.observableArrayList(items));
            list.setHeadersFunction(s -> s.substring(0, 1));
            list.setComparator(Comparator.naturalOrder());
            return list;
        });
    }

    /**
     * The items come in unordered, and the expected rows show groups A, B and C, each header
     * followed by its items in natural order.
     */
    @Test
    void itemsAreShownGroupedUnderSortedHeaders() {
        CharmListView<String, String> list = show(byInitial("Bern", "Cairo", "Athens", "Berlin", "Amsterdam"), 400);
        assertEquals(List.of("#A", "Amsterdam", "Athens", "#B", "Berlin", "Bern", "#C", "Cairo"), rows(list));
    }

    @Test
    void changedItemMovesToItsNewGroup() {
        StringProperty bern = new SimpleStringProperty("Bern");
        // The extractor makes a property change fire an update on the list, which is the only way
        // the grouping learns of bern.set here, since no element is added or removed.
        ObservableList<StringProperty> items = FXCollections.observableArrayList(p -> new Observable[] {p});
        items.addAll(new SimpleStringProperty("Athens"), bern, new SimpleStringProperty("Berlin"));
        CharmListView<StringProperty, String> list = FxTestSupport.call(() -> {
            CharmListView<StringProperty, String> l = new CharmListView<>(items);
            l.setHeadersFunction(p -> p.get().substring(0, 1));
            l.setComparator(Comparator.comparing(StringProperty::get));
            return l;
        });
        // Renaming "Bern" to "Accra" changes its key from B to A.
        FxTestSupport.run(() -> bern.set("Accra"));
        List<String> rows = FxTestSupport.call(() -> list.getHeadersList().stream()
                .map(StringProperty::get).collect(Collectors.toList()));
        // The headers list holds each group's first item once more in front of the group: A gives
        // Accra, Accra, Athens and B gives Berlin, Berlin. The header positions are therefore 0
        // and 3.
        assertEquals(List.of("Accra", "Accra", "Athens", "Berlin", "Berlin"), rows);
        assertEquals("{0, 3}", ((com.gluonhq.impl.charm.ui.control.skin.headers.HeadersList<?, ?>) list.getHeadersList()).getHeaderIndices().toString());
    }

    @Test
    void headersComparatorOrdersTheGroups() {
        CharmListView<String, String> list = show(byInitial("Athens", "Bern", "Cairo"), 400);
        // Only the group order flips to C, B, A; items inside a group keep the item comparator.
        // waitForFx lets the rebuilt cells appear before rows reads them.
        FxTestSupport.run(() -> list.setHeadersComparator(Comparator.reverseOrder()));
        FxTestSupport.waitForFx();
        assertEquals(List.of("#C", "Cairo", "#B", "Bern", "#A", "Athens"), rows(list));
    }

    @Test
    void floatingHeaderFollowsTheScroll() {
        String[] items = new String[40];
        for (int i = 0; i < items.length; i++) {
            // i / 5 gives the letter, so items 15 to 19 start with 'D'. For i = 17, 'A' + 3 is
            // 'D', giving "Ditem17". The 40 items form 8 groups, A to H, for 48 rows in all.
            items[i] = (char) ('A' + i / 5) + "item" + i;
        }
        CharmListView<String, String> list = show(byInitial(items), 200);
        Label header = FxTestSupport.call(() -> (Label) list.lookup(".floating-header"));
        // At the top, the first row is the A header itself, so no floating copy is expected.
        assertFalse(FxTestSupport.call(header::isVisible), "no floating header above the first row");

        FxTestSupport.run(() -> {
            list.scrollTo("Ditem17");
            // Laying out in the same FX task settles the jump before the scroll event below is
            // fired.
            list.layout();
        });
        FxTestSupport.run(() -> list.lookup(".virtual-flow").fireEvent(scroll(-40)));
        FxTestSupport.waitForFx();
        assertTrue(FxTestSupport.call(header::isVisible));
        assertEquals("D", FxTestSupport.call(header::getText));
        // A translateY of 0 means the floating header sits fully in place and is not being pushed
        // up by the next group's header.
        assertEquals(0, FxTestSupport.call(header::getTranslateY));
    }

    @Test
    void pullToRefreshRunsTheHandlerAndHidesTheIndicatorWhenItEnds() throws Exception {
        CharmListView<String, String> list = show(byInitial("Athens", "Bern"), 300);
        // running tells the test the handler has started. finish keeps the handler, and so the
        // refresh, in progress while the indicator is checked.
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch finish = new CountDownLatch(1);
        String[] thread = new String[1];
        FxTestSupport.run(() -> list.setOnPullToRefresh(e -> {
            thread[0] = Thread.currentThread().getName();
            running.countDown();
            try {
                finish.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }));
        Node indicator = FxTestSupport.call(() -> list.lookup(".refresh-indicator"));
        pull(list);
        assertTrue(running.await(10, TimeUnit.SECONDS), "handler ran");
        // Compares the handler's thread with the thread FxTestSupport.call runs on. They must
        // differ, so blocking on finish in the handler does not block that thread.
        assertNotEquals(FxTestSupport.call(Thread::currentThread).getName(), thread[0]);
        assertTrue(FxTestSupport.call(() -> list.isRefreshIndicatorVisible() && indicator.isVisible()));

        // Releasing the latch lets the handler return, after which the refresh must end on its
        // own.
        finish.countDown();
        assertRefreshEnds(list, indicator);
    }

    /**
     * The handler throws on every call. A second pull that runs the handler again, with exactly 2
     * calls, shows that a failed refresh leaves the list ready for the next pull.
     */
    @Test
    void failingPullToRefreshHandlerStillEndsTheRefreshAndPullsWorkAgain() throws Exception {
        CharmListView<String, String> list = show(byInitial("Athens", "Bern"), 300);
        AtomicInteger calls = new AtomicInteger();
        FxTestSupport.run(() -> list.setOnPullToRefresh(e -> {
            calls.incrementAndGet();
            throw new IllegalStateException("refresh failed");
        }));
        Node indicator = FxTestSupport.call(() -> list.lookup(".refresh-indicator"));
        pull(list);
        assertRefreshEnds(list, indicator);
        pull(list);
        assertRefreshEnds(list, indicator);
        assertEquals(2, calls.get());
    }

    /** A touch pull from the top, far enough to start a refresh. */
    private static void pull(CharmListView<?, ?> list) {
        // Press, four scrolls of +30 each (120 in total), then release, all in one FX task so no
        // other event comes between them.
        FxTestSupport.run(() -> {
            Node flow = list.lookup(".virtual-flow");
            Event.fireEvent(flow, touch(flow, TouchEvent.TOUCH_PRESSED, TouchPoint.State.PRESSED));
            for (int i = 0; i < 4; i++) {
                Event.fireEvent(flow, scroll(30));
            }
            Event.fireEvent(flow, touch(flow, TouchEvent.TOUCH_RELEASED, TouchPoint.State.RELEASED));
        });
    }

    private static void assertRefreshEnds(CharmListView<?, ?> list, Node indicator) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, so about 5 seconds. The assertion then requires
        // both the indicator property and the node to be hidden.
        for (int i = 0; i < 100 && FxTestSupport.call(list::isRefreshIndicatorVisible); i++) {
            Thread.sleep(50);
        }
        assertFalse(FxTestSupport.call(() -> list.isRefreshIndicatorVisible() || indicator.isVisible()));
    }

    /**
     * direct is true, which marks the scroll as coming from a touch device. The same dy is passed
     * as both deltaY and totalDeltaY, with one touch and no pick result.
     */
    private static ScrollEvent scroll(double dy) {
        return new ScrollEvent(ScrollEvent.SCROLL, 10, 10, 10, 10, false, false, false, false, true, false,
                0, dy, 0, dy, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 1, null);
    }

    private static TouchEvent touch(Node target, javafx.event.EventType<TouchEvent> type, TouchPoint.State state) {
        // A single touch point with id 1 at (10, 10), aimed at the given node. It is both the
        // event's point and its whole point list, with event set id 1.
        TouchPoint point = new TouchPoint(1, state, 10, 10, 10, 10, target, null);
        return new TouchEvent(type, point, List.of(point), 1, false, false, false, false);
    }
}
