/*
 * Tests the glass-pane layers: popup placement and auto-fix, dismissal when the user presses
 * outside, menu and side menus, the slide and fade of side layers, the snackbar, and the floating
 * action button. Every test shares one MobileApplication started once, and each popup owner is a
 * Button dropped into a Pane at the centre of the glass pane's root. The tests run on the test
 * thread and reach the FX thread through run and call. They sleep in real time so animations can
 * finish, and layout forces a CSS and layout pass. The view is never cleared, so owners added by
 * earlier tests stay in it.
 */
package com.gluonhq.charm.glisten.layout.layer;

import static com.gluonhq.charm.glisten.FxTestSupport.call;
import static com.gluonhq.charm.glisten.FxTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.layout.MobileLayoutPane;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LayersTest {

    /**
     * Static state shared by every test, set once in startApp on the FX thread.
     */
    private static MobileApplication app;
    private static GlassPane glassPane;
    private static Pane view;

    @BeforeAll
    static void startApp() {
        run(() -> {
            app = new MobileApplication();
            // The Stage is created inside run because JavaFX requires stages to be built on the FX
            // thread.
            app.start(new Stage());
            glassPane = app.getGlassPane();
            view = new Pane();
            ((MobileLayoutPane) glassPane.getRoot()).setCenter(view);
        });
    }

    private static void layout() {
        run(() -> {
            // Requesting layout first makes the following layout call do a real pass even if
            // nothing was marked dirty.
            glassPane.requestLayout();
            glassPane.applyCss();
            glassPane.layout();
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted wait becomes a failure, so a test never carries on after a shortened
            // sleep.
            throw new AssertionError(e);
        }
    }

    private static Button owner(double x, double y) {
        return call(() -> {
            Button b = new Button("owner");
            // relocate sets the layout position, and a plain Pane leaves its children where they
            // are placed.
            b.relocate(x, y);
            view.getChildren().add(b);
            return b;
        });
    }

    private static Bounds sceneBounds(Node node) {
        // Converts the node's layout bounds to scene coordinates, so owner and popup can be
        // compared even though they sit in different layers.
        return call(() -> node.localToScene(node.getLayoutBounds()));
    }

    private static void press(Node target) {
        // A primary press at (1, 1) with the button down and stillSincePress false.
        run(() -> target.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null)));
    }

    private static Region sized(double width, double height) {
        Region region = new Region();
        region.setPrefSize(width, height);
        return region;
    }

    @Test
    void popupShowsBelowItsOwnerFadesInAndHidesOnPressOutside() {
        Button owner = owner(40, 100);
        PopupView popup = call(() -> new PopupView(owner, new Label("content")));
        run(() -> {
            // With a vertical offset of 5, the popup's top is expected at the owner's bottom plus
            // 5, and its left edge at the owner's left edge.
            popup.setVerticalOffset(5);
            popup.show();
        });
        layout();
        ScrollPane pane = popup.popupContent.getScrollPane();
        Bounds o = sceneBounds(owner);
        Bounds p = sceneBounds(pane);
        assertEquals(o.getMinX(), p.getMinX(), 0.5);
        assertEquals(o.getMaxY() + 5, p.getMinY(), 0.5);
        // Waits 400 ms so the fade-in can reach full opacity.
        sleep(400);
        assertEquals(1, call(pane::getOpacity), 1e-6);

        // A press inside the popup's content keeps it open. A press on the owner lies outside the
        // popup and must hide it.
        press(pane.getContent());
        assertTrue(popup.isShowing());
        press(owner);
        assertFalse(popup.isShowing());
    }

    @Test
    void popupNearTheWindowsCornerIsKeptInsideOnlyWithAutoFix() {
        // The owner sits at (330, 600), so 120 by 150 of content would not fit below and to the
        // right of it. With auto-fix, the popup stays within the glass pane's width and moves
        // above the owner, its bottom meeting the owner's top.
        Button owner = owner(330, 600);
        PopupView popup = call(() -> new PopupView(owner, sized(120, 150)));
        run(popup::show);
        layout();
        Bounds o = sceneBounds(owner);
        Bounds p = sceneBounds(popup.popupContent.getScrollPane());
        assertTrue(p.getMaxX() <= glassPane.getWidth() + 0.5, "kept inside on the right");
        assertEquals(o.getMinY(), p.getMaxY(), 0.5, "shown above the owner");

        // With auto-fix off, the popup returns to its default place, aligned with the owner's left
        // edge and just below it.
        run(() -> popup.setAutoFix(false));
        layout();
        p = sceneBounds(popup.popupContent.getScrollPane());
        assertEquals(o.getMinX(), p.getMinX(), 0.5);
        assertEquals(o.getMaxY(), p.getMinY(), 0.5);
        run(popup::hide);
    }

    @Test
    void menuItemRunsItsActionAndTheMenuHides() {
        AtomicInteger fired = new AtomicInteger();
        // Builds a top item plus a sub-menu holding "two". The popup flattens this into the rows
        // item, sub-menu header and sub-menu item, which puts "two" at index 2.
        Menu menu = new Menu();
        Menu sub = new Menu("sub");
        MenuItem item = new MenuItem("two");
        item.setOnAction(e -> fired.incrementAndGet());
        sub.getItems().add(item);
        menu.getItems().addAll(new MenuItem("one"), sub);
        Button owner = owner(10, 10);
        MenuPopupView popup = call(() -> new MenuPopupView(owner, menu));
        run(popup::show);
        layout();
        assertTrue(menu.isShowing());
        VBox rows = (VBox) popup.menuContent.getScrollPane().getContent();
        assertEquals(3, rows.getChildren().size(), "item, sub-menu header, sub-menu item");
        run(() -> ((Button) rows.getChildren().get(2)).fire());
        assertEquals(1, fired.get());
        assertFalse(menu.isShowing());
        assertFalse(popup.isShowing());
    }

    @Test
    void sideMenuItemRunsItsActionAndTheSideMenuHides() {
        AtomicInteger fired = new AtomicInteger();
        Menu menu = new Menu();
        MenuItem item = new MenuItem("one");
        item.setOnAction(e -> fired.incrementAndGet());
        menu.getItems().add(item);
        MenuSidePopupView side = call(() -> new MenuSidePopupView(menu));
        run(side::show);
        layout();
        // The side menu's root is a ScrollPane whose content is the VBox of rows.
        VBox rows = (VBox) ((ScrollPane) side.root).getContent();
        run(() -> ((Button) rows.getChildren().get(0)).fire());
        assertEquals(1, fired.get());
        assertFalse(side.isShowing());
    }

    @Test
    void sidePopupSlidesInWithTheFadeAndOut() {
        // The content is 200 wide, so the hidden side popup is expected at layoutX -200.
        Region content = sized(200, 100);
        SidePopupView side = call(() -> new SidePopupView(content));
        Node fade = call(() -> glassPane.lookup(".fade"));
        run(side::show);
        layout();
        // Waits 600 ms for the slide and the fade to finish, then expects x 0 and the fade at half
        // opacity.
        sleep(600);
        assertEquals(0, call(side::getLayoutX), 0.5);
        assertEquals(0.5, call(fade::getOpacity), 0.01);
        assertTrue(call(fade::isVisible));

        run(side::hide);
        layout();
        sleep(600);
        assertEquals(-200, call(side::getLayoutX), 0.5);
        assertFalse(call(fade::isVisible));
        // Once hidden, the fade and the content must both be invisible, not just moved off-screen.
        assertFalse(call(content::isVisible));
    }

    /** Where the layer stands after each layout pass, that is on each frame, while it slides in. */
    private static List<Point2D> framesWhileShowing(Runnable show, Supplier<Node> layer) {
        // A CopyOnWriteArrayList, because the FX thread adds to it while the test thread reads it.
        List<Point2D> frames = new CopyOnWriteArrayList<>();
        Runnable record = () -> frames.add(new Point2D(layer.get().getLayoutX(), layer.get().getLayoutY()));
        run(() -> {
            // The listener is added in the same FX task as show, so the first frame of the slide
            // is recorded too.
            show.run();
            glassPane.getScene().addPostLayoutPulseListener(record);
        });
        sleep(600);
        run(() -> glassPane.getScene().removePostLayoutPulseListener(record));
        return frames;
    }

    private static void assertNeverDrawnAboveWhereItStops(Runnable show, Supplier<Node> layer) {
        List<Point2D> frames = framesWhileShowing(show, layer);
        // The resting y is read after the 600 ms wait. It must exceed 300, which places the layer
        // at the bottom of the window.
        double shownY = call(() -> layer.get().getLayoutY());
        assertTrue(shownY > 300, "at the bottom: " + shownY);
        // Allowing 0.5 px, every recorded frame must sit at or below the resting y, so the layer
        // comes up from below and is never drawn above where it stops.
        assertTrue(frames.stream().allMatch(p -> p.getY() >= shownY - 0.5), "never above: " + frames);
        // Hides the layer so later tests do not find it showing.
        run(((Layer) call(layer::get))::hide);
    }

    @Test
    void sideLayersAreDrawnPartWayWhileTheySlideInFromTheirEdge() {
        SidePopupView left = call(() -> new SidePopupView(sized(200, 100)));
        List<Point2D> frames = framesWhileShowing(left::show, () -> left);
        // A frame strictly between -199 and -1 proves the 200 px popup was drawn part-way through
        // its slide, not only at its two ends.
        assertTrue(frames.stream().anyMatch(p -> p.getX() > -199 && p.getX() < -1), "part-way in: " + frames);
        run(left::hide);

        MenuSidePopupView bottom = call(() -> new MenuSidePopupView(new Menu("", null, new MenuItem("one"))));
        assertNeverDrawnAboveWhereItStops(bottom::show, () -> bottom);
        // The snackbar's layer is taken as the parent of the node styled snackbar.
        assertNeverDrawnAboveWhereItStops(() -> app.showMessage("Saved"), () -> glassPane.lookup(".snackbar").getParent());
    }

    @Test
    void subMenuItemRunsItsActionAndTheSideMenuHides() {
        AtomicInteger fired = new AtomicInteger();
        MenuItem work = new MenuItem("Work");
        work.setOnAction(e -> fired.incrementAndGet());
        // Rows are Inbox, the Labels header, then Work, so index 2 is Work.
        Menu menu = new Menu("", null, new MenuItem("Inbox"), new Menu("Labels", null, work, new MenuItem("Family")));
        MenuSidePopupView side = call(() -> new MenuSidePopupView(menu));
        run(side::show);
        layout();
        VBox rows = (VBox) ((ScrollPane) side.root).getContent();
        run(() -> ((Button) rows.getChildren().get(2)).fire());
        assertEquals(1, fired.get());
        assertFalse(side.isShowing());
    }

    @Test
    void snackbarShowsItsMessageAndItsActionRuns() {
        AtomicInteger fired = new AtomicInteger();
        run(() -> app.showMessage("Saved", "UNDO", e -> fired.incrementAndGet()));
        SnackbarPopupView bar = call(() -> (SnackbarPopupView) glassPane.lookup(".snackbar").getParent());
        assertTrue(bar.isShowing());
        // Child selectors pick the label and button placed directly under the snackbar node.
        Label label = (Label) call(() -> bar.lookup(".snackbar > .label"));
        Button action = (Button) call(() -> bar.lookup(".snackbar > .button"));
        assertEquals("Saved", label.getText());
        assertEquals("UNDO", action.getText());
        run(action::fire);
        assertEquals(1, fired.get());
        assertFalse(bar.isShowing());
    }

    @Test
    void secondSnackbarMessageIsNotHiddenByTheFirstOnesTimer() {
        // The first message shows, then the second follows after 3 s. At 2.6 s after the second,
        // 5.6 s after the first, the bar must still show "second".
        run(() -> app.showMessage("first"));
        sleep(3000);
        run(() -> app.showMessage("second"));
        sleep(2600);
        SnackbarPopupView bar = call(() -> (SnackbarPopupView) glassPane.lookup(".snackbar").getParent());
        assertTrue(bar.isShowing());
        assertEquals("second", ((Label) call(() -> bar.lookup(".snackbar > .label"))).getText());
        run(bar::hide);
    }

    @Test
    void floatingActionButtonSitsAtEachPresetCornerAndShrinksOutAndIn() {
        FloatingActionButton fab = call(FloatingActionButton::new);
        run(fab::show);
        layout();
        Button button = fab.actionButton;
        double w = glassPane.getWidth();
        double h = glassPane.getHeight();
        // A width of -1 asks for the preferred size without a constraint; these sizes give the
        // expected corner positions.
        double bw = call(() -> button.prefWidth(-1));
        double bh = call(() -> button.prefHeight(-1));
        // Each preset is expected 24 px in from its edges. For example, BOTTOM_RIGHT is at x = w -
        // bw - 24 and y = h - bh - 24, and BOTTOM_CENTER centres the button with x = w / 2 - bw /
        // 2.
        Object[][] presets = {
            {FloatingActionButton.TOP_LEFT, 24.0, 24.0},
            {FloatingActionButton.TOP_RIGHT, w - bw - 24, 24.0},
            {FloatingActionButton.BOTTOM_LEFT, 24.0, h - bh - 24},
            {FloatingActionButton.BOTTOM_CENTER, w / 2 - bw / 2, h - bh - 24},
            {FloatingActionButton.BOTTOM_RIGHT, w - bw - 24, h - bh - 24},
        };
        for (Object[] preset : presets) {
            @SuppressWarnings("unchecked")
            Function<FloatingActionButton, Point2D> position = (Function<FloatingActionButton, Point2D>) preset[0];
            run(() -> fab.setFloatingActionButtonHandler(position));
            layout();
            sleep(400);
            assertEquals((double) preset[1], call(button::getLayoutX), 0.5);
            assertEquals((double) preset[2], call(button::getLayoutY), 0.5);
        }
        // Unlike the popups, a press on the view leaves the floating button showing.
        press(view);
        assertTrue(fab.isShowing(), "a press on the view leaves the button");

        run(fab::hide);
        sleep(400);
        // After hiding, the button is expected invisible at scale 0. After showing again, it is
        // visible at scale 1.
        assertFalse(call(button::isVisible));
        assertEquals(0, call(button::getScaleX), 1e-6);
        run(fab::show);
        sleep(400);
        assertTrue(call(button::isVisible));
        assertEquals(1, call(button::getScaleX), 1e-6);
        run(fab::hide);
    }

    @Test
    void floatingActionButtonShownAgainWhileShrinkingExpandsAndStays() {
        FloatingActionButton fab = call(FloatingActionButton::new);
        run(fab::show);
        sleep(400);
        run(fab::hide);
        // Calls show 50 ms after hide, while the button is still shrinking. After 400 ms it must
        // be visible at full scale, not left hidden by the earlier hide.
        sleep(50);
        run(fab::show);
        sleep(400);
        assertTrue(call(fab.actionButton::isVisible));
        assertEquals(1, call(fab.actionButton::getScaleX), 1e-6);
        run(fab::hide);
    }
}
