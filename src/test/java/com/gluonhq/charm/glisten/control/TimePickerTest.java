/*
 * Tests TimePicker's dialog results and the stepping, wrapping, dragging and tapping of its hour
 * and minute columns. Because showAndWait blocks, the dialog tests queue their clicks and key
 * presses with Platform.runLater before calling it, and those run while the dialog is open. The
 * column tests skip the dialog and work directly on the picker's view and its time property. step
 * fires a column's up or down button, and mouse fires synthetic mouse events that differ only in
 * vertical screen position and in whether the pointer stayed still since the press.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.mvc.View;

import java.time.LocalTime;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimePickerTest {

    /** Starts an application and closes the free-version notice it shows first. */
    @BeforeAll
    static void startApplication() {
        FxTestSupport.startApplication(a -> a.addViewFactory(MobileApplication.HOME_VIEW, () -> new View(new Label("home"))));
    }

    /**
     * Fires the child at index 0 to step up and the child at index 2 to step down, so each step
     * goes through that button's own handler.
     */
    private static void step(TimePicker.TimeColumn column, boolean up) {
        ((ButtonBase) column.getChildren().get(up ? 0 : 2)).fire();
    }

    /**
     * The x values are all zero and only screenY changes, so a drag moves vertically only.
     * primaryButtonDown is set, and stillSincePress comes from still.
     */
    private static void mouse(Node target, EventType<MouseEvent> type, double screenY, boolean still) {
        Event.fireEvent(target, new MouseEvent(type, 0, 0, 0, screenY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, still, null));
    }

    @Test
    void showAndWaitGivesTheTimeSetByTheColumns() {
        // A one-element array lets the lambda, which runs later, pass the header text back out.
        String[] header = new String[1];
        Optional<LocalTime> result = FxTestSupport.call(() -> {
            TimePicker picker = new TimePicker();
            picker.setTime(LocalTime.of(10, 30));
            // Queued before showAndWait blocks, so it runs while the dialog is showing.
            Platform.runLater(() -> {
                step(picker.view.hours, true);
                step(picker.view.minutes, false);
                header[0] = ((Label) picker.view.getChildren().get(0).lookup(".label")).getText();
                // Button 1 confirms. Here the hour goes up from 10:30 to 11:30 and the minute goes
                // down to 11:29, which is the expected result.
                picker.getButtons().get(1).fire();
            });
            return picker.showAndWait();
        });
        assertEquals(Optional.of(LocalTime.of(11, 29)), result);
        assertEquals("11", header[0]);
    }

    @Test
    void cancelGivesNothingAndKeepsTheTime() {
        // Shows the picker twice. The first showing is confirmed without changes; in the second,
        // the hour is stepped and then button 0 closes the dialog.
        Object[] seen = FxTestSupport.call(() -> {
            TimePicker picker = new TimePicker();
            picker.setTime(LocalTime.of(8, 0));
            Platform.runLater(() -> picker.getButtons().get(1).fire());
            Optional<LocalTime> ok = picker.showAndWait();
            Platform.runLater(() -> {
                step(picker.view.hours, true);
                picker.getButtons().get(0).fire();
            });
            return new Object[] {ok, picker.showAndWait(), picker.getTime(), picker.view.time.get()};
        });
        assertEquals(Optional.of(LocalTime.of(8, 0)), seen[0]);
        assertEquals(Optional.empty(), seen[1]);
        // The hour step in the cancelled showing must not reach the picker's time.
        assertEquals(LocalTime.of(8, 0), seen[2]);
        // the next showing starts from the picker's time again
        assertEquals(LocalTime.of(8, 0), seen[3]);
    }

    @Test
    void theShowingAfterADismissedOneStartsFromThePickersTime() {
        Object[] seen = FxTestSupport.call(() -> {
            TimePicker picker = new TimePicker();
            // 0:29 is stepped up twice to 0:31, then Escape on the dialog's root dismisses it. The
            // next showing must open at 0:29 and drop the 0:31 edit.
            picker.setTime(LocalTime.of(0, 29));
            Platform.runLater(() -> {
                step(picker.view.minutes, true);
                step(picker.view.minutes, true);
                Event.fireEvent(picker.rootNode, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
            });
            Optional<LocalTime> dismissed = picker.showAndWait();
            Object[] shown = new Object[1];
            Platform.runLater(() -> {
                shown[0] = picker.view.time.get();
                // Records the view's time as the second showing opens, then closes it with button
                // 0.
                picker.getButtons().get(0).fire();
            });
            picker.showAndWait();
            return new Object[] {dismissed, shown[0]};
        });
        assertEquals(Optional.empty(), seen[0]);
        assertEquals(LocalTime.of(0, 29), seen[1]);
    }

    @Test
    void stepsWrapWithinTheirUnit() {
        FxTestSupport.run(() -> {
            TimePicker.TimeView view = new TimePicker().view;
            // From 23:59 the hour goes up to 0:59, then the minute goes up to 0:00. The hour stays
            // 0 rather than becoming 1, so a minute wrap does not carry into the hour. Stepping
            // both down reverses this to 23:59.
            view.time.set(LocalTime.of(23, 59));
            step(view.hours, true);
            step(view.minutes, true);
            assertEquals(LocalTime.of(0, 0), view.time.get());
            step(view.hours, false);
            step(view.minutes, false);
            assertEquals(LocalTime.of(23, 59), view.time.get());

            // holding a press on the header's hour spins it up, past 23 to 0
            Node hour = view.getChildren().get(0).lookup(".label");
            // A press and release with no movement is one hour step here: 23:59 becomes 0:59.
            mouse(hour, MouseEvent.MOUSE_PRESSED, 0, true);
            mouse(hour, MouseEvent.MOUSE_RELEASED, 0, true);
            assertEquals(LocalTime.of(0, 59), view.time.get());
        });
    }

    @Test
    void dragAndTapMoveTheColumnValue() {
        FxTestSupport.run(() -> {
            TimePicker.TimeView view = new TimePicker().view;
            view.time.set(LocalTime.of(12, 1));
            Node label = view.minutes.lookup(".value");
            mouse(label, MouseEvent.MOUSE_PRESSED, 100, true);
            // 45 pixels up are two steps up; then 25 down, with the 5 left over, one step down
            mouse(label, MouseEvent.MOUSE_DRAGGED, 55, false);
            assertEquals(LocalTime.of(12, 3), view.time.get());
            mouse(label, MouseEvent.MOUSE_DRAGGED, 80, false);
            mouse(label, MouseEvent.MOUSE_RELEASED, 80, false);
            // The click after the drag has stillSincePress false and leaves 12:02 unchanged.
            mouse(label, MouseEvent.MOUSE_CLICKED, 80, false);
            assertEquals(LocalTime.of(12, 2), view.time.get());
            // past 0 downwards it wraps to 59
            mouse(label, MouseEvent.MOUSE_PRESSED, 100, true);
            // Pressing at 100 and dragging to 160 is 60 pixels down, which gives three steps down:
            // 2, 1, 0, then 59.
            mouse(label, MouseEvent.MOUSE_DRAGGED, 160, false);
            mouse(label, MouseEvent.MOUSE_RELEASED, 160, false);
            assertEquals(LocalTime.of(12, 59), view.time.get());
            // a drag after the release moves nothing; a tap steps up
            mouse(label, MouseEvent.MOUSE_DRAGGED, 0, false);
            mouse(label, MouseEvent.MOUSE_CLICKED, 0, true);
            assertEquals(LocalTime.of(12, 0), view.time.get());
        });
    }
}
