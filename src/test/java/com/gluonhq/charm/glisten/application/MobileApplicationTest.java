/*
 * JUnit tests of MobileApplication's view switching, back navigation and layers, run on the JavaFX
 * thread through FxTestSupport. Before each test a fresh application gets view factories for the
 * home view, "second" and "third". Those views log their SHOWING, SHOWN and HIDDEN events into the
 * shared events list and set the app bar title. After each test the stage is hidden and the
 * application stopped. Assertions read the current view from the glass pane's root and drive the
 * app with synthetic key and mouse events.
 */
package com.gluonhq.charm.glisten.application;

import static com.gluonhq.charm.glisten.FxTestSupport.call;
import static com.gluonhq.charm.glisten.FxTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MobileApplicationTest {

    private MobileApplication app;
    private Stage stage;
    private final List<String> events = new ArrayList<>();

    /**
     * Each call builds a new view. updateAppBar gives the app bar the view's name as title plus
     * exactly one action item, which the layout checks below count on.
     */
    private View view(String name) {
        View view = new View(name) {
            @Override
            protected void updateAppBar(AppBar appBar) {
                appBar.setTitleText(name);
                appBar.getActionItems().add(new Label("action"));
            }
        };
        view.setCenter(new Label(name));
        view.addEventHandler(LifecycleEvent.SHOWING, e -> events.add(name + " showing"));
        view.addEventHandler(LifecycleEvent.SHOWN, e -> events.add(name + " shown"));
        view.addEventHandler(LifecycleEvent.HIDDEN, e -> events.add(name + " hidden"));
        return view;
    }

    @BeforeEach
    void start() {
        app = FxTestSupport.startApplication(a -> {
            for (String name : new String[] {MobileApplication.HOME_VIEW, "second", "third"}) {
                a.addViewFactory(name, () -> view(name));
            }
        });
        // startApplication shows the app on a Stage it creates, so the stage is found through the
        // glass pane's scene.
        stage = call(() -> (Stage) app.getGlassPane().getScene().getWindow());
    }

    @AfterEach
    void stop() {
        run(() -> {
            stage.hide();
            app.stop();
        });
    }

    /**
     * Relies on the glass pane's root being a BorderPane with the current View in its centre.
     */
    private String current() {
        return ((View) ((BorderPane) app.getGlassPane().getRoot()).getCenter()).getName();
    }

    private void pressEscape() {
        // ESCAPE stands for the back button: the layer test below expects it to reach a
        // BACK_BUTTON_PRESSED handler.
        Event.fireEvent(stage.getScene().getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
    }

    @Test
    void switchesViewsWithLifecycleEventsAndBackStack() {
        run(() -> {
            assertSame(app, MobileApplication.getInstance());
            assertSame(app.getGlassPane(), stage.getScene().getRoot());
            assertEquals("home", current());
            assertEquals("home", ((Label) app.getAppBar().getTitle()).getText());
            // The factory makes a new view on each call, so getting the same instance twice shows
            // retrieveView caches the view.
            assertSame(app.retrieveView("second").get(), app.retrieveView("second").get());
            // Clears the startup events of the home view so only the switch's events are compared.
            events.clear();

            app.switchView("second");
            // The new view's SHOWING comes before the old view's HIDDEN, and SHOWN comes last.
            assertEquals(List.of("second showing", "home hidden", "second shown"), events);
            assertEquals("second", ((Label) app.getAppBar().getTitle()).getText());
            // The skin's row: the title, the one action item, and a menu button once there are menu items.
            app.getAppBar().applyCss();
            HBox row = (HBox) app.getAppBar().getChildrenUnmodifiable().get(0);
            assertEquals(2, row.getChildren().size());
            assertSame(app.getAppBar().getTitle(), ((StackPane) row.getChildren().get(0)).getChildren().get(0));
            app.getAppBar().getMenuItems().add(new MenuItem("menu"));
            assertEquals(3, row.getChildren().size());
            app.switchView("third", ViewStackPolicy.SKIP);
            assertEquals("third", current());

            // SKIP left "second" off the stack: back goes home, and then nowhere.
            assertEquals("home", app.switchToPreviousView().get());
            assertEquals("home", current());
            // With only home left, there is nothing to go back to.
            assertFalse(app.switchToPreviousView().isPresent());
            // An unknown name gives an empty Optional and leaves the current view in place.
            assertFalse(app.switchView("unknown").isPresent());
            assertEquals("home", current());
        });
    }

    @Test
    void backKeyGoesToTopmostLayerFirstThenToPreviousView() {
        run(() -> {
            app.switchView("second");
            Layer layer = new Layer();
            layer.getChildren().add(new Label("layer"));
            // Consuming the event stops the back press at the layer, so the view must stay
            // "second" afterwards.
            layer.addEventHandler(MobileApplication.MobileEvent.BACK_BUTTON_PRESSED, e -> {
                layer.hide();
                e.consume();
            });
            layer.show();
            assertTrue(app.getGlassPane().getLayers().contains(layer));

            // The first back press only hides the layer; the second one goes back to the previous
            // view.
            pressEscape();
            assertFalse(layer.isShowing());
            assertEquals("second", current());
            pressEscape();
            assertEquals("home", current());
        });
    }

    @Test
    void layerHidesOnPressOutsideItsContent() {
        run(() -> {
            Label content = new Label("layer");
            Layer layer = new Layer();
            layer.getChildren().add(content);
            app.addLayerFactory("menu", () -> layer);
            app.showLayer("menu");
            // The fade is set and CSS and layout are applied so the glass pane's children are in
            // place before checking the layer's index and pressing.
            app.getGlassPane().setBackgroundFade(0.5);
            stage.getScene().getRoot().applyCss();
            stage.getScene().getRoot().layout();
            assertTrue(layer.isShowing());
            // Above the root, the fade and the notice's layer.
            assertEquals(3, app.getGlassPane().getChildren().indexOf(layer));

            // A press on the layer's own content keeps it showing, while a press on the root
            // outside it hides it.
            press(content);
            assertTrue(layer.isShowing());
            press(app.getGlassPane().getRoot());
            assertFalse(layer.isShowing());

            app.showLayer("menu");
            app.hideLayer("menu");
            assertFalse(layer.isShowing());
            // A null name is passed; the test fails if this throws.
            app.hideLayer(null);
        });
    }

    private static void press(Node target) {
        // A primary-button press at (1, 1) with click count 1, fired straight at the target, so no
        // hit-testing chooses the node that receives it.
        Event.fireEvent(target, new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }
}
