package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * A dialog to pick a date: a header with the selected date and its year, a grid of the days of the
 * shown month with previous/next buttons (or a horizontal swipe) to change the month, and a list of
 * years that opens when the year in the header is tapped. {@link #showAndWait()} gives the selected
 * date on OK and nothing on CANCEL.
 */
public class DatePicker extends Dialog<LocalDate> {

    /**
     * One duration for both the body fade and the month slide.
     */
    private static final Duration ANIMATION = Duration.millis(150);

    /**
     * Must not be null: the header and the month read it on every change and would throw.
     */
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date");
    final DateView view;

    /** A picker with today selected. */
    public DatePicker() {
        // Today in the system's default time zone.
        this(LocalDate.now());
    }

    /** @param date the date selected when the picker first shows */
    public DatePicker(LocalDate date) {
        // Set before the view is built, since DateView and Navigator read it in their
        // constructors.
        this.date.set(date);
        rootNode.getStyleClass().add("date-picker");
        view = new DateView(this);
        setContent(view);
        Button cancel = new Button("CANCEL");
        cancel.setOnAction(DatePickerSecondaryActionHandler.of(this));
        Button ok = new Button("OK");
        ok.setOnAction(DatePickerPrimaryActionHandler.of(this));
        getButtons().addAll(cancel, ok);
    }

    /** The selected date, which OK gives back. */
    public final ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public final LocalDate getDate() {
        return date.get();
    }

    public final void setDate(LocalDate value) {
        date.set(value);
    }

    /** OK: the selected date is the result. */
    static void onPrimaryAction(DatePicker picker, ActionEvent event) {
        // The result is the date selected at the moment OK is pressed.
        picker.setResult(picker.getDate());
        picker.hide();
    }

    /** CANCEL: no result, even if an earlier OK set one. */
    static void onSecondaryAction(DatePicker picker, ActionEvent event) {
        picker.setResult(null);
        picker.hide();
    }

    /** What the body of the picker shows: the days of a month or the list of years. */
    enum BodyContent {
        DAYS, YEARS
    }

    /**
     * The picker's content: the header (year and date, each a tap target) above the body, which is
     * either the month navigator or the year list.
     */
    static class DateView extends VBox {

        /**
         * Day and month names come from the default locale.
         */
        private static final DateTimeFormatter HEADER_FORMAT = DateTimeFormatter.ofPattern("EEE, MMM d");

        final DatePicker picker;
        final Label yearLabel = new Label();
        final Label dateLabel = new Label();
        final Navigator navigator;
        final YearSelector years = new YearSelector();
        private final StackPane body;
        private final FadeTransition fade;
        /**
         * Matches the body at start: navigator visible, years hidden.
         */
        private BodyContent shown = BodyContent.DAYS;

        DateView(DatePicker picker) {
            this.picker = picker;
            getStyleClass().add("date-view");
            navigator = new Navigator(picker);
            yearLabel.getStyleClass().add("year");
            // "active" marks the header part whose body is shown; the date starts active to match
            // DAYS.
            dateLabel.getStyleClass().addAll("date", "active");
            yearLabel.setOnMouseClicked(DatePickerHeaderClickHandler.of(this));
            dateLabel.setOnMouseClicked(DatePickerHeaderClickHandler.of(this));
            VBox header = new VBox(yearLabel, dateLabel);
            header.getStyleClass().add("header");
            years.setVisible(false);
            body = new StackPane(navigator, years);
            body.getStyleClass().add("body");
            // One fade, reused for both directions.
            fade = new FadeTransition(ANIMATION, body);
            getChildren().addAll(header, body);
            // a drag or swipe that ends on a day is no click on it
            addEventFilter(MouseEvent.MOUSE_CLICKED, DatePickerViewMouseFilterHandler.of(this));
            picker.dateProperty().addListener(DatePickerViewDateChangeListener.of(this));
            // Registered before the first fill below; that fill's show(DAYS) is a no-op since the
            // days already show.
            years.year.addListener(DatePickerViewYearChangeListener.of(this));
            // Fills the header, year and month for the first date; the listeners only catch later
            // changes.
            onDateChanged(this, picker.dateProperty(), null, picker.getDate());
        }

        /** Fades the body out; the target shows once the fade has ended. */
        void show(BodyContent target) {
            if (target == shown) {
                return;
            }
            // Set at once, so a tap during the fade compares with the target, not with what is
            // visible.
            shown = target;
            yearLabel.getStyleClass().remove("active");
            dateLabel.getStyleClass().remove("active");
            (target == BodyContent.YEARS ? yearLabel : dateLabel).getStyleClass().add("active");
            // A running fade is stopped and restarted from the current opacity, so a quick second
            // tap does not jump.
            fade.stop();
            fade.setFromValue(body.getOpacity());
            fade.setToValue(0);
            fade.setOnFinished(DatePickerViewFadeHandler.of(this, target));
            fade.play();
        }

        /** The body has faded out: swap to the target and fade it in. */
        static void onFadedOut(DateView view, BodyContent target, ActionEvent event) {
            view.navigator.setVisible(target == BodyContent.DAYS);
            view.years.setVisible(target == BodyContent.YEARS);
            // Cleared so the end of the fade-in does not swap again.
            view.fade.setOnFinished(null);
            view.fade.setFromValue(0);
            view.fade.setToValue(1);
            view.fade.play();
        }

        static void onDateChanged(DateView view, ObservableValue observable, LocalDate oldDate, LocalDate newDate) {
            view.yearLabel.setText(String.valueOf(newDate.getYear()));
            view.dateLabel.setText(HEADER_FORMAT.format(newDate));
            // A new year here reaches onYearChanged, which finds the date's year already matching
            // and only returns to the days; an equal year fires no change.
            view.years.year.set(Year.from(newDate));
            // The date's month becomes the shown month, discarding any browsing.
            view.navigator.month.set(YearMonth.from(newDate));
        }

        /** A year chosen in the list moves the date to that year and goes back to the days. */
        static void onYearChanged(DateView view, ObservableValue observable, Year oldYear, Year newYear) {
            LocalDate date = view.picker.getDate();
            // Only on a different year, so the date listener does not loop; withYear turns the
            // 29th of February into the 28th in a year that is not a leap year.
            if (newYear != null && date.getYear() != newYear.getValue()) {
                view.picker.setDate(date.withYear(newYear.getValue()));
            }
            // Even an unchanged year returns to the days, so choosing the current year closes the
            // list.
            view.show(BodyContent.DAYS);
        }

        /** A tap on the header: the year opens the year list, the date the days. */
        static void onHeaderClicked(DateView view, MouseEvent event) {
            view.show(event.getSource() == view.yearLabel ? BodyContent.YEARS : BodyContent.DAYS);
        }

        static void onMouseFilterEvent(DateView view, MouseEvent event) {
            // Any movement between press and release, as in a swipe.
            if (!event.isStillSincePress()) {
                event.consume();
            }
        }
    }

    /**
     * The shown month: its title between previous and next buttons above the day grid. The buttons
     * and a swipe slide the grid out, change the month and slide the new one in.
     */
    static class Navigator extends BorderPane {

        /**
         * The month name comes from the default locale.
         */
        private static final DateTimeFormatter TITLE_FORMAT = DateTimeFormatter.ofPattern("MMMM yyyy");

        final ObjectProperty<YearMonth> month = new SimpleObjectProperty<>(this, "month");
        final DaysView days;
        private final TranslateTransition slide;
        // months still to move by, from buttons pressed while sliding
        private int pending;
        /**
         * True from a slide-out until the new month is in place, or until a short swipe has slid
         * back.
         */
        private boolean navigating;
        /**
         * True only for a swipe that began while no slide ran.
         */
        private boolean swiping;

        Navigator(DatePicker picker) {
            // Later kept in step with the date by onDateChanged.
            month.set(YearMonth.from(picker.getDate()));
            getStyleClass().add("navigator");
            Label title = new Label();
            title.getStyleClass().add("title");
            title.textProperty().bind(Bindings.createStringBinding(() -> TITLE_FORMAT.format(month.get()), month));
            Button previous = MaterialDesignIcon.CHEVRON_LEFT.button(DatePickerOffsetActionHandler.of(this, -1));
            previous.getStyleClass().add("previous");
            Button next = MaterialDesignIcon.CHEVRON_RIGHT.button(DatePickerOffsetActionHandler.of(this, 1));
            next.getStyleClass().add("next");
            // Title in the center, next on the right, previous on the left.
            BorderPane top = new BorderPane(title, null, next, null, previous);
            days = new DaysView(picker, month);
            StackPane grid = new StackPane(days);
            // Clips to the grid's bounds, so a month slid sideways is hidden outside it.
            Rectangle clip = new Rectangle();
            clip.widthProperty().bind(grid.widthProperty());
            clip.heightProperty().bind(grid.heightProperty());
            grid.setClip(clip);
            setTop(top);
            setCenter(grid);
            slide = new TranslateTransition(ANIMATION, days);
            setOnScrollStarted(DatePickerScrollStartHandler.of(this));
            setOnScroll(DatePickerScrollUpdateHandler.of(this));
            setOnScrollFinished(DatePickerScrollEndHandler.of(this));
        }

        /** Moves the shown month by the offset, after the slides already running. */
        void navigate(int offset) {
            // Offsets add up: two quick presses on next give 2; only when no slide runs does one
            // start now.
            pending += offset;
            if (!navigating) {
                slideOut();
            }
        }

        private void slideOut() {
            navigating = true;
            // Slides out the way the move goes: a positive pending ends one width to the left, a
            // negative one to the right.
            slide(-Math.signum(pending) * getWidth(), DatePickerNavigationHandler.of(this));
        }

        private void slide(double toX, EventHandler<ActionEvent> onFinished) {
            // Starts from wherever the grid is, whether mid-swipe or mid-slide.
            slide.stop();
            slide.setFromX(days.getTranslateX());
            slide.setToX(toX);
            slide.setOnFinished(onFinished);
            slide.play();
        }

        /** A previous or next button. */
        static void onOffsetAction(Navigator navigator, double amount, ActionEvent event) {
            // The buttons pass 1 or -1; the cast drops any fraction.
            navigator.navigate((int) amount);
        }

        /** The old month has slid out: change the month and slide the new one in from the other side. */
        static void onNavigation(Navigator navigator, ActionEvent event) {
            // The new month starts on the opposite side: a pending of 1 puts it one width to the
            // right before it slides to 0.
            navigator.days.setTranslateX(Math.signum(navigator.pending) * navigator.getWidth());
            // A pending of 3 moves three months in one step; YearMonth carries over the year. The
            // date itself stays.
            navigator.month.set(navigator.month.get().plusMonths(navigator.pending));
            // Presses from here on count toward the next round.
            navigator.pending = 0;
            navigator.slide(0, DatePickerCommitHandler.of(navigator));
        }

        /** The new month is in place; offsets pressed meanwhile start the next slide. */
        static void onCommit(Navigator navigator, ActionEvent event) {
            navigator.navigating = false;
            // Presses made during the slide-in were saved in pending and start another round.
            if (navigator.pending != 0) {
                navigator.slideOut();
            }
        }

        /** A swipe too short to change the month has slid back. */
        static void onSlidBack(Navigator navigator, ActionEvent event) {
            // Same end as a month change, so presses made during the slide back still run.
            onCommit(navigator, event);
        }

        /** A swipe starts. */
        static void onScrollStarted(Navigator navigator, ScrollEvent event) {
            // A swipe that starts during a slide is ignored until it ends.
            navigator.swiping = !navigator.navigating;
        }

        /** The grid follows the finger. */
        static void onScrollUpdate(Navigator navigator, ScrollEvent event) {
            if (navigator.swiping) {
                // Each delta adds to the offset, so the grid follows the finger.
                navigator.days.setTranslateX(navigator.days.getTranslateX() + event.getDeltaX());
            }
        }

        /** A swipe past a quarter of the width moves one month, a shorter one slides back. */
        static void onScrollEnd(Navigator navigator, ScrollEvent event) {
            if (!navigator.swiping) {
                return;
            }
            navigator.swiping = false;
            double x = navigator.days.getTranslateX();
            // With width 320 the limit is 80: x of -100 moves to the next month, x of -60 slides
            // back.
            if (Math.abs(x) > navigator.getWidth() / 4) {
                // slideOut continues from where the finger left the grid.
                navigator.navigate(x < 0 ? 1 : -1);
            } else {
                // While sliding back, button presses wait in pending and new swipes are ignored.
                navigator.navigating = true;
                navigator.slide(0, DatePickerSlideBackHandler.of(navigator));
            }
        }
    }

    /**
     * The grid of a month: a row of weekday initials, then one label per day under its weekday.
     * A click on a day selects it.
     */
    static class DaysView extends GridPane {

        final DatePicker picker;
        final ObjectProperty<YearMonth> month;
        final ObjectBinding<List<LocalDate>> days;
        /**
         * True while an update is queued, so a burst of changes rebuilds the grid once.
         */
        private boolean updateQueued;

        DaysView(DatePicker picker, ObjectProperty<YearMonth> month) {
            this.picker = picker;
            this.month = month;
            getStyleClass().add("days-view");
            setAlignment(Pos.CENTER);
            days = Bindings.createObjectBinding(DatePickerDayCallable.of(this), month);
            InvalidationListener listener = DatePickerInvalidationListener.of(this);
            // An invalidation listener fires only on a valid value; onUpdate reads days and the
            // date, which makes them valid again for the next change.
            days.addListener(listener);
            // The same listener for the date, so a new selection redraws the selected mark.
            picker.dateProperty().addListener(listener);
            setOnMouseClicked(DatePickerDayClickHandler.of(this));
            // The first build runs at once, not queued.
            onUpdate(this);
        }

        /** The days of the shown month. */
        static Object createDays(DaysView view) {
            YearMonth month = view.month.get();
            List<LocalDate> list = new ArrayList<>();
            // 28 to 31 days; YearMonth counts leap years.
            for (int day = 1; day <= month.lengthOfMonth(); day++) {
                list.add(month.atDay(day));
            }
            return list;
        }

        /** The month or the selection changed: rebuild once, after the changes of this pulse. */
        static void onInvalidated(DaysView view, Observable observable) {
            if (!view.updateQueued) {
                view.updateQueued = true;
                // Runs later on the JavaFX thread, after the changes now being handled.
                Platform.runLater(DatePickerUpdateTask.of(view));
            }
        }

        static void onUpdate(DaysView view) {
            // Cleared first, so a change during the rebuild queues another.
            view.updateQueued = false;
            view.getChildren().clear();
            // The first weekday depends on the default locale.
            DayOfWeek first = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                Label weekday = new Label(first.plus(i).getDisplayName(TextStyle.NARROW, Locale.getDefault()));
                weekday.getStyleClass().add("weekday");
                view.add(weekday, i, 0);
            }
            List<LocalDate> days = view.days.get();
            LocalDate selected = view.picker.getDate();
            LocalDate today = LocalDate.now();
            // A month starting on Wednesday (3) with Monday (1) first gives offset 2; with Sunday
            // (7) first, (3 - 7 + 7) % 7 = 3. The + 7 keeps it from going negative.
            int offset = (days.get(0).getDayOfWeek().getValue() - first.getValue() + 7) % 7;
            for (LocalDate day : days) {
                Label label = new Label(String.valueOf(day.getDayOfMonth()));
                label.getStyleClass().add("day");
                if (day.equals(selected)) {
                    label.getStyleClass().add("selected");
                }
                if (day.equals(today)) {
                    label.getStyleClass().add("today");
                }
                // Marks the label as a day for the click lookup.
                label.setUserData(day);
                // With offset 2, day 10 is cell 11: column 4, row 2, since row 0 holds the
                // weekdays.
                int cell = offset + day.getDayOfMonth() - 1;
                view.add(label, cell % 7, 1 + cell / 7);
            }
        }

        /** A click on a day selects it. */
        static void onDayClicked(DaysView view, MouseEvent event) {
            // Walks up from the clicked node to the grid; the first LocalDate user data wins, and
            // a click between days selects nothing.
            for (Object n = event.getTarget(); n instanceof Node && n != view; n = ((Node) n).getParent()) {
                if (((Node) n).getUserData() instanceof LocalDate) {
                    view.picker.setDate((LocalDate) ((Node) n).getUserData());
                    return;
                }
            }
        }
    }

    /**
     * A list of strings to choose one from. Its list view scrolls to the selection as soon as it
     * has a skin, which it gets when first shown.
     */
    static class ListSelector extends StackPane {

        final ListView<String> listView = new ListView<>();

        ListSelector(List<String> items) {
            getStyleClass().add("list-selector");
            listView.getItems().setAll(items);
            listView.setCellFactory(DatePickerCellFactory.of(this));
            // A list not shown yet has no skin; this repeats the scroll once it has one.
            listView.skinProperty().addListener(DatePickerSkinChangeListener.of(this));
            listView.getSelectionModel().selectedItemProperty().addListener(DatePickerSelectionListener.of(this));
            getChildren().add(listView);
        }

        void select(String item) {
            listView.getSelectionModel().select(item);
            listView.scrollTo(item);
        }

        /** Called with each string the user selects. */
        void selected(String item) {
        }

        static Object createCell(ListSelector selector, ListView listView) {
            return new ListCell<String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused, so an empty one must clear a text left from an earlier
                    // item.
                    setText(empty ? null : item);
                }
            };
        }

        static void onSkinChanged(ListSelector selector, ObservableValue observable, Skin oldSkin, Skin newSkin) {
            if (newSkin != null) {
                selector.listView.scrollTo(selector.listView.getSelectionModel().getSelectedItem());
            }
        }

        static void onSelectedItemChanged(ListSelector selector, ObservableValue observable, String oldValue, String newValue) {
            // A cleared selection is not passed on.
            if (newValue != null) {
                selector.selected(newValue);
            }
        }
    }

    /** The list of years from 1900 to 2100; the year property follows the selection and back. */
    static class YearSelector extends ListSelector {

        static final int FIRST = 1900;
        /**
         * Both ends included: 201 years. A year outside them has no entry in the list.
         */
        static final int LAST = 2100;

        final ObjectProperty<Year> year = new SimpleObjectProperty<>(this, "year");

        YearSelector() {
            super(years());
            getStyleClass().add("year-selector");
            year.addListener(YearChangeListener.create(this));
        }

        private static List<String> years() {
            List<String> years = new ArrayList<>();
            for (int y = FIRST; y <= LAST; y++) {
                years.add(String.valueOf(y));
            }
            return years;
        }

        @Override
        void selected(String item) {
            // An equal year fires no change, so the loop between this property and the selection
            // stops here.
            year.set(Year.parse(item));
        }

        static void onYearChanged(YearSelector selector, ObservableValue observable, Year oldYear, Year newYear) {
            selector.select(String.valueOf(newYear));
        }
    }
}
