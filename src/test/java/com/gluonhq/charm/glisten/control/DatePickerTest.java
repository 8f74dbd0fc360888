/*
 * Drives a date picker dialog inside a mobile application started once for the class. show runs
 * showAndWait from a runLater task and completes a future with its result. This lets the test
 * thread click day cells, fire buttons and swipe through FxTestSupport while the dialog is open,
 * then read the result with a timeout. Day cells are the children of the navigator's day grid
 * whose user data is a LocalDate, and await polls values that change only some time after an
 * action.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.mvc.View;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.WeekFields;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DatePickerTest {

    /**
     * Static, so the single application started before all tests serves every test in the class.
     */
    private static MobileApplication app;

    /** Starts an application and closes the free-version notice it shows first. */
    @BeforeAll
    static void startApplication() {
        // The only view registered is a home view holding a plain label.
        app = FxTestSupport.startApplication(a -> a.addViewFactory(MobileApplication.HOME_VIEW, () -> new View(new Label("home"))));
    }

    /**
     * Clicking day 21 and then button 1 (OK) must give 2024-03-21 instead of the initial 10th.
     */
    @Test
    void aClickedDayAndOkComeBackFromShowAndWait() throws Exception {
        DatePicker picker = FxTestSupport.call(() -> new DatePicker(LocalDate.of(2024, 3, 10)));
        CompletableFuture<Optional<LocalDate>> result = show(picker);
        FxTestSupport.run(() -> {
            click(day(picker, 21));
            picker.getButtons().get(1).fire();
        });
        // The five-second get makes a dialog that never closes fail the test instead of blocking
        // it.
        assertEquals(Optional.of(LocalDate.of(2024, 3, 21)), result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void okGivesTheInitialDateAndCancelNothing() throws Exception {
        // The same picker is shown twice. On the second showing, a clicked day followed by button
        // 0 (cancel) still gives an empty result.
        DatePicker picker = FxTestSupport.call(() -> new DatePicker(LocalDate.of(2024, 3, 10)));
        CompletableFuture<Optional<LocalDate>> ok = show(picker);
        FxTestSupport.run(() -> picker.getButtons().get(1).fire());
        assertEquals(Optional.of(LocalDate.of(2024, 3, 10)), ok.get(5, TimeUnit.SECONDS));
        CompletableFuture<Optional<LocalDate>> cancel = show(picker);
        FxTestSupport.run(() -> {
            click(day(picker, 21));
            picker.getButtons().get(0).fire();
        });
        assertEquals(Optional.empty(), cancel.get(5, TimeUnit.SECONDS));
    }

    /**
     * Starting from 2024-12-31, next crosses into January 2025, whose last dated cell is the 31st.
     * A 20-pixel swipe leaves the month alone, while a swipe of half the width returns to December
     * 2024. Two previous presses reach October. OK still returns the initial date, so moving
     * between months does not change it.
     */
    @Test
    void buttonsAndSwipesMoveTheMonthAcrossTheYearEnd() throws Exception {
        DatePicker picker = FxTestSupport.call(() -> new DatePicker(LocalDate.of(2024, 12, 31)));
        DatePicker.Navigator navigator = picker.view.navigator;
        CompletableFuture<Optional<LocalDate>> result = show(picker);
        FxTestSupport.run(() -> ((Button) navigator.lookup(".next")).fire());
        assertEquals(YearMonth.of(2025, 1), await(navigator.month::get, YearMonth.of(2025, 1)));
        assertEquals(LocalDate.of(2025, 1, 31), await(() -> last(picker), LocalDate.of(2025, 1, 31)));
        // a short swipe slides back, a long one to the right goes to the previous month
        swipe(navigator, 20);
        assertEquals(0.0, await(navigator.days::getTranslateX, 0.0));
        assertEquals(YearMonth.of(2025, 1), FxTestSupport.call(navigator.month::get));
        swipe(navigator, FxTestSupport.call(navigator::getWidth) / 2);
        assertEquals(YearMonth.of(2024, 12), await(navigator.month::get, YearMonth.of(2024, 12)));
        FxTestSupport.run(() -> {
            Button previous = (Button) navigator.lookup(".previous");
            previous.fire();
            previous.fire();
        });
        assertEquals(YearMonth.of(2024, 10), await(navigator.month::get, YearMonth.of(2024, 10)));
        FxTestSupport.run(() -> picker.getButtons().get(1).fire());
        assertEquals(Optional.of(LocalDate.of(2024, 12, 31)), result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void aLeapFebruaryHas29DaysFromItsWeekday() {
        DatePicker picker = FxTestSupport.call(() -> new DatePicker(LocalDate.of(2024, 2, 10)));
        // February 1, 2024 is a Thursday (ISO value 4), and its column depends on the locale's
        // first weekday. With Monday first it is (4 - 1 + 7) % 7 = 3; with Sunday first it is (4 -
        // 7 + 7) % 7 = 4.
        int thursday = (4 - WeekFields.of(Locale.getDefault()).getFirstDayOfWeek().getValue() + 7) % 7;
        FxTestSupport.run(() -> {
            assertEquals(29, days(picker).size());
            Node first = day(picker, 1);
            assertEquals(thursday, GridPane.getColumnIndex(first));
            assertEquals(1, GridPane.getRowIndex(first));
            // 2023 is not a leap year, so after the date changes the last dated cell must be
            // February 28.
            picker.setDate(LocalDate.of(2023, 2, 10));
        });
        FxTestSupport.waitForFx();
        assertEquals(LocalDate.of(2023, 2, 28), FxTestSupport.call(() -> last(picker)));
    }

    /**
     * 2024-02-29 has no match in 2023, and choosing 2023 in the year list must give 2023-02-28.
     * Choosing a year also hides the list and shows the day navigator again.
     */
    @Test
    void aYearChosenInTheListMovesTheDateAndGoesBackToTheDays() throws Exception {
        DatePicker picker = FxTestSupport.call(() -> new DatePicker(LocalDate.of(2024, 2, 29)));
        DatePicker.DateView view = picker.view;
        CompletableFuture<Optional<LocalDate>> result = show(picker);
        FxTestSupport.run(() -> click(view.yearLabel));
        assertEquals(true, await(view.years::isVisible, true));
        ListView<String> list = view.years.listView;
        assertEquals("2024", FxTestSupport.call(() -> list.getSelectionModel().getSelectedItem()));
        FxTestSupport.run(() -> list.getSelectionModel().select("2023"));
        assertEquals(true, await(view.navigator::isVisible, true));
        FxTestSupport.run(() -> {
            assertFalse(view.years.isVisible());
            assertEquals("2023", view.yearLabel.getText());
            picker.getButtons().get(1).fire();
        });
        assertEquals(Optional.of(LocalDate.of(2023, 2, 28)), result.get(5, TimeUnit.SECONDS));
    }

    private static CompletableFuture<Optional<LocalDate>> show(DatePicker picker) {
        CompletableFuture<Optional<LocalDate>> result = new CompletableFuture<>();
        // runLater runs tasks in order, so FX work the test queues later runs while showAndWait is
        // waiting. The future completes once the dialog closes.
        Platform.runLater(() -> result.complete(picker.showAndWait()));
        FxTestSupport.waitForFx();
        return result;
    }

    private static List<Node> days(DatePicker picker) {
        // Only children carrying a LocalDate count as days; any other grid children are skipped.
        return picker.view.navigator.days.getChildren().stream()
                .filter(n -> n.getUserData() instanceof LocalDate).collect(Collectors.toList());
    }

    private static Node day(DatePicker picker, int day) {
        // get throws NoSuchElementException when the shown month has no such day.
        return days(picker).stream().filter(n -> ((LocalDate) n.getUserData()).getDayOfMonth() == day).findFirst().get();
    }

    private static LocalDate last(DatePicker picker) {
        List<Node> days = days(picker);
        // Takes the last dated child in child order. It throws if the grid has no dated cells.
        return (LocalDate) days.get(days.size() - 1).getUserData();
    }

    private static void click(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null));
    }

    /**
     * Fires a whole gesture (start, one horizontal scroll of deltaX, finish) in one FX task, so
     * nothing runs between its parts.
     */
    private static void swipe(Node node, double deltaX) {
        FxTestSupport.run(() -> {
            scroll(node, ScrollEvent.SCROLL_STARTED, 0);
            scroll(node, ScrollEvent.SCROLL, deltaX);
            scroll(node, ScrollEvent.SCROLL_FINISHED, 0);
        });
    }

    private static void scroll(Node node, EventType<ScrollEvent> type, double deltaX) {
        Event.fireEvent(node, new ScrollEvent(type, 0, 0, 0, 0, false, false, false, false, true, false,
                deltaX, 0, deltaX, 0, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 1, null));
    }

    /** Reads the value on the FX thread until it equals the expected one or 5 seconds pass. */
    private static <T> T await(Callable<T> read, T expected) throws InterruptedException {
        // On timeout the last value read is returned rather than an error, so the caller's
        // assertEquals reports what was actually seen.
        long end = System.currentTimeMillis() + 5000;
        T value = FxTestSupport.call(read);
        while (!Objects.equals(value, expected) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            value = FxTestSupport.call(read);
        }
        return value;
    }
}
