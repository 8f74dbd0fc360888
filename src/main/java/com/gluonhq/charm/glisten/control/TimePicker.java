package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.time.LocalTime;
import java.time.temporal.ChronoField;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * A dialog to pick a time of day: a header showing the time, and a column each for the hour and
 * the minute that steps by its arrow buttons, by a tap or by a vertical drag. {@link #showAndWait()}
 * gives the picked time on OK and nothing on CANCEL.
 */
public class TimePicker extends Dialog<LocalTime> {

    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");
    private static final PseudoClass PRESSED = PseudoClass.getPseudoClass("pressed");

    private final ObjectProperty<LocalTime> time = new SimpleObjectProperty<>(this, "time");
    /**
     * The view's time is a working copy that differs from time until OK copies it back or CANCEL
     * resets it.
     */
    final TimeView view = new TimeView();

    public TimePicker() {
        rootNode.getStyleClass().add("time-picker");
        setTitle(new Label("Select time"));
        setContent(view);
        Button cancel = new Button("CANCEL");
        cancel.setOnAction(TimePickerSecondaryActionHandler.create(this));
        Button ok = new Button("OK");
        ok.setOnAction(TimePickerPrimaryActionHandler.create(this));
        getButtons().addAll(cancel, ok);
        // the view shows the picker's time; its own changes come back only on OK
        time.addListener((o, oldTime, newTime) -> view.time.set(newTime));
        // Seconds and nanos are cleared because only hours and minutes are shown; 10:42:37.5
        // starts as 10:42.
        setTime(LocalTime.now().withSecond(0).withNano(0));
    }

    /** The time shown when the dialog opens, and the time picked once OK was pressed. */
    public final ObjectProperty<LocalTime> timeProperty() {
        return time;
    }

    public final LocalTime getTime() {
        return time.get();
    }

    public final void setTime(LocalTime value) {
        time.set(value);
    }

    /** Each showing starts from the picker's time, not from what a dismissed showing displayed. */
    @Override
    void startShowing() {
        view.time.set(getTime());
    }

    static void onPrimaryAction(TimePicker picker, ActionEvent event) {
        // Set first so getTime returns the picked value for the result; the listener echoes the
        // same value back to the view.
        picker.setTime(picker.view.time.get());
        picker.setResult(picker.getTime());
        picker.hide();
    }

    static void onSecondaryAction(TimePicker picker, ActionEvent event) {
        // Resets the view so a cancelled edit does not linger; the null result gives no time.
        picker.view.time.set(picker.getTime());
        picker.setResult(null);
        picker.hide();
    }

    /** The unit that a column or the header steps; a step wraps around within the unit. */
    enum TimeUnit {
        HOUR(ChronoField.HOUR_OF_DAY), MINUTE(ChronoField.MINUTE_OF_HOUR);

        final ChronoField field;

        TimeUnit(ChronoField field) {
            this.field = field;
        }

        int step(int value, int amount) {
            // The modulus is the field maximum plus one, 24 or 60; floorMod keeps negatives in
            // range, so hour 0 minus 1 gives 23.
            return Math.floorMod(value + amount, (int) field.range().getMaximum() + 1);
        }

        LocalTime step(LocalTime value, int amount) {
            // Only this field changes: minutes stepped past 59 wrap to 00 without carrying into
            // the hour.
            return value.with(field, step(value.get(field), amount));
        }
    }

    /** The picker's content: the header and the two columns, kept in step with the time. */
    static class TimeView extends VBox {

        /**
         * Starts at MIDNIGHT rather than null because the constructor reads its hour and minute at
         * once.
         */
        final ObjectProperty<LocalTime> time = new SimpleObjectProperty<>(this, "time", LocalTime.MIDNIGHT);
        final TimeColumn hours = new TimeColumn(TimeUnit.HOUR);
        final TimeColumn minutes = new TimeColumn(TimeUnit.MINUTE);

        TimeView() {
            getStyleClass().add("time-view");
            HBox columns = new HBox(hours, new Label(":"), minutes);
            columns.getStyleClass().add("time-columns");
            getChildren().addAll(new TimeSpinner(time), columns);
            for (ObjectProperty property : new ObjectProperty[] {time, hours.value, minutes.value}) {
                property.addListener(TimeViewInvalidationListener.of(this, property));
            }
            addEventHandler(MouseEvent.MOUSE_PRESSED, TimeViewPressHandler.of(this));
            // Called once by hand so the columns show the starting time before any change fires.
            onPropertyInvalidated(this, time, time);
        }

        static void onPropertyInvalidated(TimeView view, ObjectProperty property, Observable observable) {
            if (property == view.time) {
                // These writes feed back through the column listeners, but with() on an unchanged
                // field returns the same LocalTime and set ignores an identical object, so the
                // loop stops.
                view.hours.value.set(view.time.get().getHour());
                view.minutes.value.set(view.time.get().getMinute());
            } else {
                // Anything other than time or the hours value is taken to be the minutes value.
                TimeColumn column = property == view.hours.value ? view.hours : view.minutes;
                view.time.set(view.time.get().with(column.unit.field, (Integer) property.get()));
            }
        }

        /** A press in a column marks that column as the selected one. */
        static void onMousePressed(TimeView view, MouseEvent event) {
            Node node = event.getPickResult().getIntersectedNode();
            // Walks up to the first TimeColumn ancestor; a press outside both columns reaches null
            // and clears both selections.
            while (node != null && !(node instanceof TimeColumn)) {
                node = node.getParent();
            }
            view.hours.pseudoClassStateChanged(SELECTED, node == view.hours);
            view.minutes.pseudoClassStateChanged(SELECTED, node == view.minutes);
        }
    }

    /** One unit's value between an up and a down button; a tap steps it up, a drag moves it. */
    static class TimeColumn extends VBox {

        /**
         * Pixels per step: a 45-pixel drag up gives 2 steps, and the 5 left over carry into the
         * next event.
         */
        private static final double DRAG_STEP = 20;

        final TimeUnit unit;
        final ObjectProperty<Integer> value = new SimpleObjectProperty<>(this, "value", 0);
        private final Label label = new Label();
        /**
         * NaN means no press on the label is in progress, so drags are ignored.
         */
        private double dragY = Double.NaN;

        TimeColumn(TimeUnit unit) {
            this.unit = unit;
            getStyleClass().add("time-column");
            label.getStyleClass().add("value");
            getChildren().addAll(MaterialDesignIcon.KEYBOARD_ARROW_UP.button(TimeColumnStepHandler.create(this, unit, true)),
                    label, MaterialDesignIcon.KEYBOARD_ARROW_DOWN.button(TimeColumnStepHandler.create(this, unit, false)));
            value.addListener(TimeColumnInvalidationListener.create(this));
            label.setOnMouseClicked(TimeColumnClickHandler.create(this));
            label.setOnMousePressed(TimeColumnPressHandler.create(this));
            label.setOnMouseDragged(TimeColumnDragHandler.create(this));
            label.setOnMouseReleased(TimeColumnReleaseHandler.create(this));
            // Called once directly so the label shows 00 before any change.
            onInvalidated(this, value);
        }

        private void step(int amount) {
            value.set(unit.step(value.get(), amount));
        }

        static void onInvalidated(TimeColumn column, Observable observable) {
            // Pads to two digits, so 7 shows as 07.
            column.label.setText(String.format("%02d", column.value.get()));
        }

        /** A click that did not move steps the value up. */
        static void onMouseClicked(TimeColumn column, MouseEvent event) {
            if (event.isStillSincePress()) {
                column.step(1);
            }
        }

        static void onMousePressed(TimeColumn column, MouseEvent event) {
            column.dragY = event.getScreenY();
            column.pseudoClassStateChanged(PRESSED, true);
        }

        /** Every DRAG_STEP pixels upwards step the value up, downwards down. */
        static void onMouseDragged(TimeColumn column, MouseEvent event) {
            if (Double.isNaN(column.dragY)) {
                return;
            }
            // Screen Y grows downward, so dragging up gives positive steps; the cast truncates, so
            // partial steps wait.
            int steps = (int) ((column.dragY - event.getScreenY()) / DRAG_STEP);
            if (steps != 0) {
                column.step(steps);
                // Only the consumed distance is taken off, so a slow drag still steps once the
                // remainder reaches DRAG_STEP.
                column.dragY -= steps * DRAG_STEP;
            }
        }

        static void onMouseReleased(TimeColumn column, MouseEvent event) {
            column.dragY = Double.NaN;
            column.pseudoClassStateChanged(PRESSED, false);
        }

        static void onStep(TimeColumn column, TimeUnit unit, boolean up, ActionEvent event) {
            column.step(up ? 1 : -1);
        }
    }

    /**
     * The header: the hour and the minute of a time value. Holding a press on either steps that
     * unit up until the press ends or leaves it.
     */
    static class TimeSpinner extends HBox {

        private final ObjectProperty<LocalTime> value;
        /**
         * With the 400 ms delay set below, the first repeat comes at 550 ms after the press, then
         * every 150 ms.
         */
        private final Timeline repeat = new Timeline(new KeyFrame(Duration.millis(150), e -> spin()));
        /**
         * Set from the label's user data on each press; spin is only reached after a press has set
         * it.
         */
        private TimeUnit spinning;

        TimeSpinner(ObjectProperty<LocalTime> value) {
            this.value = value;
            getStyleClass().add("time-spinner");
            Label hour = new Label();
            hour.textProperty().bind(Bindings.createStringBinding(TimeSpinnerHourText.create(value), value));
            // The unit rides on the label so one shared press handler knows which field to step.
            hour.setUserData(TimeUnit.HOUR);
            Label minute = new Label();
            minute.textProperty().bind(Bindings.createStringBinding(TimeSpinnerMinuteText.create(value), value));
            minute.setUserData(TimeUnit.MINUTE);
            getChildren().addAll(hour, new Label(":"), minute);
            repeat.setDelay(Duration.millis(400));
            repeat.setCycleCount(Animation.INDEFINITE);
            for (Label label : new Label[] {hour, minute}) {
                label.setOnMousePressed(TimeSpinnerPressHandler.create(this));
                label.setOnMouseReleased(TimeSpinnerReleaseHandler.create(this));
                label.setOnMouseExited(TimeSpinnerExitHandler.create(this));
            }
        }

        private void spin() {
            // Only steps up, and only the one field: hour 23 spins to 00 without touching the
            // minutes.
            value.set(spinning.step(value.get(), 1));
        }

        static Object hourText(ObjectProperty value) {
            return String.format("%02d", ((LocalTime) value.get()).getHour());
        }

        static Object minuteText(ObjectProperty value) {
            return String.format("%02d", ((LocalTime) value.get()).getMinute());
        }

        static void onMousePressed(TimeSpinner spinner, MouseEvent event) {
            spinner.spinning = (TimeUnit) ((Node) event.getSource()).getUserData();
            // Steps at once so a short tap counts, then restarts the timeline so every press waits
            // the full delay again.
            spinner.spin();
            spinner.repeat.playFromStart();
        }

        static void onMouseReleased(TimeSpinner spinner, MouseEvent event) {
            spinner.repeat.stop();
        }

        static void onMouseExited(TimeSpinner spinner, MouseEvent event) {
            // Leaving the label stops the repeat too, so the spin ends even when the release
            // happens elsewhere.
            spinner.repeat.stop();
        }
    }
}
