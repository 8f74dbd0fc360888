/*
 * Tests that the navigation drawer and its header, item and footer parts show their titles in the
 * right order, pick up later changes, and run the header's action when its arrow is clicked. Each
 * test builds its nodes inside FxTestSupport.run and passes them through show, so CSS and layout
 * have run before anything is checked. The node tree is then inspected through texts, sceneY and
 * style-class lookups. Because texts walks the tree depth-first, comparing its list checks both
 * which labels exist and the order they appear in.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.FxTestSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import org.junit.jupiter.api.Test;

class NavigationDrawerTest {

    /** Puts the node in a styled scene and lays it out. */
    private static <T extends Parent> T show(T node) {
        // The stylesheet has to be on the scene before applyCss, because applyCss creates the
        // skins of controls in a scene; the labels and style classes the tests look up exist only
        // after that.
        Scene scene = new Scene(node, 300, 500);
        scene.getStylesheets().add(NavigationDrawerTest.class
                .getResource("/com/gluonhq/charm/glisten/glisten.css").toExternalForm());
        node.applyCss();
        node.layout();
        return node;
    }

    /**
     * Walks the tree depth-first and keeps only Label texts. The walk does not descend into a
     * Label's own children, and any node that is neither a Label nor a Parent adds nothing.
     */
    private static List<String> texts(Node node) {
        List<String> texts = new ArrayList<>();
        if (node instanceof Label) {
            texts.add(((Label) node).getText());
        } else if (node instanceof Parent) {
            ((Parent) node).getChildrenUnmodifiable().forEach(n -> texts.addAll(texts(n)));
        }
        return texts;
    }

    private static double sceneY(Node node) {
        // Gives the node's local origin in scene coordinates, so vertical order can be compared
        // between nodes nested at different depths.
        return node.localToScene(0, 0).getY();
    }

    @Test
    void drawerShowsHeaderItemsAndFooterAndTheArrowRunsTheAction() {
        AtomicInteger actions = new AtomicInteger();
        FxTestSupport.run(() -> {
            NavigationDrawer.Header header = new NavigationDrawer.Header("Mail", "me@example.org", null);
            header.setOnAction(e -> actions.incrementAndGet());
            NavigationDrawer.Item inbox = new NavigationDrawer.Item("Inbox", null);
            NavigationDrawer.Item sent = new NavigationDrawer.Item("Sent", null);
            NavigationDrawer.Footer footer = new NavigationDrawer.Footer("Settings", null);
            NavigationDrawer drawer = new NavigationDrawer();
            drawer.setHeader(header);
            drawer.getItems().addAll(inbox, sent);
            drawer.setFooter(footer);
            show(drawer);
            // The subtitle sits between the title and the items, and the null graphics add no
            // labels.
            assertEquals(List.of("Mail", "me@example.org", "Inbox", "Sent", "Settings"), texts(drawer));
            assertTrue(sceneY(header) < sceneY(inbox) && sceneY(inbox) < sceneY(sent) && sceneY(sent) < sceneY(footer));
            // Fires a primary click with stillSincePress set, the last boolean before the pick
            // result, so the click counts as a press without movement.
            Event.fireEvent(drawer.lookup(".arrow-region"), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false, false, true, null));
        });
        // This is checked after run has returned, so the action must have run while the event was
        // being fired.
        assertEquals(1, actions.get());
    }

    @Test
    void itemAddedAfterTheDrawerIsShownShowsBeforeTheFooter() {
        FxTestSupport.run(() -> {
            NavigationDrawer drawer = new NavigationDrawer();
            drawer.getItems().add(new NavigationDrawer.Item("Inbox", null));
            drawer.setFooter(new NavigationDrawer.Footer("Settings", null));
            show(drawer);
            // The item is added after the first layout; the CSS and layout pass below lets the
            // drawer's skin pick it up, and it must land after Inbox but still before the footer.
            drawer.getItems().add(new NavigationDrawer.Item("Drafts", null));
            drawer.applyCss();
            drawer.layout();
            assertEquals(List.of("Inbox", "Drafts", "Settings"), texts(drawer));
        });
    }

    @Test
    void changedTitlesAndGraphicsShowAtOnce() {
        FxTestSupport.run(() -> {
            NavigationDrawer.Header header = show(new NavigationDrawer.Header("Old", null, null));
            header.setTitle("New");
            Region picture = new Region();
            picture.setPrefSize(40, 40);
            header.setGraphic(picture);
            // This is read before any new CSS or layout pass, so the new title must reach the
            // label as soon as it is set.
            assertEquals(List.of("New"), texts(header));
            header.applyCss();
            header.layout();
            // Once laid out, the graphic must be in the scene and placed above the title.
            assertTrue(picture.getScene() != null && sceneY(picture) < sceneY(header.lookup(".title")));

            NavigationDrawer.Item item = show(new NavigationDrawer.Item("Old", null));
            Region icon = new Region();
            item.setGraphic(icon);
            item.setTitle("New");
            assertEquals(List.of("New"), texts(item));
            // Pins the graphic exactly three parents below the item.
            assertSame(item, icon.getParent().getParent().getParent());

            NavigationDrawer.Footer footer = show(new NavigationDrawer.Footer("Old", new Region()));
            footer.setTitle("New");
            // Setting the graphic to null must leave the footer's image box with no children.
            footer.setGraphic(null);
            assertEquals(List.of("New"), texts(footer));
            assertTrue(((Parent) footer.lookup(".image-box")).getChildrenUnmodifiable().isEmpty());
        });
    }

    @Test
    void headerWithoutSubtitleGraphicOrActionShowsTheTitleAlone() {
        FxTestSupport.run(() -> {
            NavigationDrawer.Header header = show(new NavigationDrawer.Header("Title", null, null));
            assertEquals(List.of("Title"), texts(header));
            // With no subtitle or action, neither the subtitle node nor the arrow region is
            // created, and the header content holds one child.
            assertNull(header.lookup(".subtitle"));
            assertNull(header.lookup(".arrow-region"));
            assertEquals(1, ((Parent) header.lookup(".header-content")).getChildrenUnmodifiable().size());
            header.setOnAction(e -> { });
            // Setting an action adds the arrow region without another layout pass.
            assertTrue(header.lookup(".arrow-region") != null);
        });
    }
}
