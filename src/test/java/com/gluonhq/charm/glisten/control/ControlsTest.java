/*
 * Checks single controls without a running application. Each test runs inside FxTestSupport.run,
 * builds a control, usually places it through show, and then drives it with direct calls or
 * synthetic mouse events before checking children, text, pseudo-classes and preferred sizes. show
 * wraps the node in a StackPane, adds the library stylesheet, and applies CSS and layout once, so
 * children created by skins can be looked up by style class right away. Only the auto-complete
 * result test opens a real stage, and it closes it in a finally block.
 */
package com.gluonhq.charm.glisten.control;

import static com.gluonhq.charm.glisten.FxTestSupport.run;
import static org.junit.jupiter.api.Assertions.*;

import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class ControlsTest {

    /**
     * The pseudo-class the tests expect on a text field while its text is longer than its max
     * length.
     */
    private static final PseudoClass OVERFLOW = PseudoClass.getPseudoClass("overflow");

    /**
     * The scene is never put in a window. applyCss is what creates the skins, and without it the
     * lookups in the tests would return null.
     */
    private static <T extends Parent> T show(T node) {
        Scene scene = new Scene(new StackPane(node), 400, 300);
        // A missing stylesheet makes getResource return null, so every test using show fails here
        // with a NullPointerException.
        scene.getStylesheets().add(ControlsTest.class.getResource("/com/gluonhq/charm/glisten/glisten.css").toExternalForm());
        scene.getRoot().applyCss();
        scene.getRoot().layout();
        return node;
    }

    /**
     * A synthetic primary-button event with click count 1 at (0, 0). It is fired straight at a
     * node, so scene coordinates and picking play no part.
     */
    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type) {
        return new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /**
     * Max length 3 does not truncate: after "abcd" the text stays four characters long, overflow
     * turns on, and the counter reads length over max, "4/3". Deleting one character brings the
     * length back to 3 and clears overflow.
     */
    @Test
    void typingPastMaxLengthSetsOverflowAndCounter() {
        run(() -> {
            TextField field = show(new TextField());
            field.setMaxLength(3);
            // The control wraps an inner JavaFX text field, and edits made to the inner field show
            // up in the outer getText.
            javafx.scene.control.TextField inner = (javafx.scene.control.TextField) field.lookup(".text-field");
            inner.appendText("abc");
            assertFalse(field.getPseudoClassStates().contains(OVERFLOW));
            inner.appendText("d");
            assertEquals("abcd", field.getText());
            assertTrue(field.getPseudoClassStates().contains(OVERFLOW));
            assertEquals("4/3", ((Label) field.lookup(".counter")).getText());
            inner.deletePreviousChar();
            assertFalse(field.getPseudoClassStates().contains(OVERFLOW));
        });
    }

    /**
     * The text "abcdef" is set before the limit, so overflow comes from existing text. After
     * setText("x"), the field looked up earlier still holds "abcdef" while a fresh lookup holds
     * "x", so the inner field in use after setMaxLength is a different node.
     */
    @Test
    void rebuiltTextFieldDropsOldInnerFieldAndKeepsOverflowOfEarlierText() {
        run(() -> {
            TextField field = show(new TextField());
            field.setText("abcdef");
            javafx.scene.control.TextField old = (javafx.scene.control.TextField) field.lookup(".text-field");
            field.setMaxLength(3);
            assertTrue(field.getPseudoClassStates().contains(OVERFLOW));
            field.setText("x");
            assertEquals("abcdef", old.getText());
            assertEquals("x", ((javafx.scene.control.TextField) field.lookup(".text-field")).getText());
        });
    }

    private static Popup popup() {
        // Takes the first showing Popup among all windows, or null. A null makes the calling test
        // fail at popup.isShowing.
        return (Popup) Window.getWindows().stream().filter(w -> w instanceof Popup).findFirst().orElse(null);
    }

    /**
     * The completer keeps the words starting with the typed text, so "ap" gives apple and apricot,
     * two results in completer order. Clicking index 1 must make "apricot" both the value and the
     * text, and close the popup.
     */
    @Test
    void completerResultsShownAndChosenOneBecomesValue() {
        run(() -> {
            AutoCompleteTextField<String> field = new AutoCompleteTextField<>();
            List<String> words = List.of("apple", "apricot", "banana");
            field.setCompleter(s -> words.stream().filter(w -> w.startsWith(s)).collect(Collectors.toList()));
            // A shown stage is used here instead of show, because this test expects a popup window
            // to appear.
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(field), 300, 200));
            stage.show();
            try {
                field.setText("ap");
                Popup popup = popup();
                assertTrue(popup.isShowing());
                List<Node> results = ((Pane) popup.getContent().get(0)).getChildren();
                assertEquals(2, results.size());
                results.get(1).fireEvent(mouse(MouseEvent.MOUSE_CLICKED));
                assertEquals("apricot", field.getValue());
                assertEquals("apricot", field.getText());
                assertFalse(popup.isShowing());
            } finally {
                stage.close();
            }
        });
    }

    /**
     * In this mode typing "ab" must not call the completer. search() calls it exactly once and
     * fires ON_SEARCH once.
     */
    @Test
    void searchOnRequestRunsCompleterOnlyOnSearch() {
        run(() -> {
            AutoCompleteTextField<String> field = new AutoCompleteTextField<>();
            AtomicInteger calls = new AtomicInteger();
            field.setCompleter(s -> { calls.incrementAndGet(); return List.of(s + "!"); });
            field.setCompleterMode(AutoCompleteTextField.CompleterMode.SEARCH_ON_REQUEST);
            AtomicInteger searches = new AtomicInteger();
            field.addEventHandler(AutoCompleteTextField.AutoCompleteEvent.ON_SEARCH, e -> searches.incrementAndGet());
            show(field);
            field.setText("ab");
            assertEquals(0, calls.get());
            field.search();
            assertEquals(1, calls.get());
            assertEquals(1, searches.get());
        });
    }

    /**
     * Pressing the cross fires the delete action with the chip as its source. Once the chip is not
     * deletable, the cross node is gone from the skin.
     */
    @Test
    void chipCrossFiresDeleteActionWhileDeletable() {
        run(() -> {
            Chip chip = new Chip("tag");
            chip.setDeletable(true);
            AtomicReference<ActionEvent> fired = new AtomicReference<>();
            chip.setOnDeleteAction(fired::set);
            show(chip);
            chip.lookup(".cross").fireEvent(mouse(MouseEvent.MOUSE_PRESSED));
            assertSame(chip, fired.get().getSource());
            chip.setDeletable(false);
            assertNull(chip.lookup(".cross"));
        });
    }

    /**
     * Removing the cross first means textWidth is measured without it. An avatar of radius 30 is
     * 60 across, so width is textWidth + 60 and height is 60, within 0.5.
     */
    @Test
    void chipWithAvatarButNoCrossIsAsWideAndTallAsAvatarAndText() {
        run(() -> {
            Chip chip = new Chip("tag");
            chip.setDeletable(true);
            show(chip);
            chip.setDeletable(false);
            double textWidth = chip.prefWidth(-1);
            chip.setGraphic(new WritableImage(8, 8));
            ((Avatar) chip.lookup(".avatar")).setRadius(30);
            assertEquals(textWidth + 60, chip.prefWidth(-1), 0.5);
            assertEquals(60, chip.prefHeight(-1), 0.5);
        });
    }

    /**
     * The group allows one selection, so selecting b unselects a. Removing a from the toggles also
     * clears its toggle group and drops it from the children, leaving only b.
     */
    @Test
    void selectingOneToggleUnselectsTheOther() {
        run(() -> {
            ToggleButton a = new ToggleButton("a");
            ToggleButton b = new ToggleButton("b");
            ToggleButtonGroup group = show(new ToggleButtonGroup(a, b));
            a.setSelected(true);
            b.setSelected(true);
            assertFalse(a.isSelected());
            group.getToggles().remove(a);
            assertNull(a.getToggleGroup());
            assertEquals(List.of(b), group.getChildren());
        });
    }

    /**
     * The preferred size is twice the radius: radius 10 gives 20, and radius 25 gives 50 in both
     * directions.
     */
    @Test
    void avatarSizeFollowsRadius() {
        run(() -> {
            Avatar avatar = show(new Avatar(10));
            assertEquals(20, avatar.prefWidth(-1));
            avatar.setRadius(25);
            assertEquals(50, avatar.prefWidth(-1));
            assertEquals(50, avatar.prefHeight(-1));
        });
    }

    /**
     * No scene is needed, because the text follows the content's glyph text as soon as the content
     * is set or changed.
     */
    @Test
    void iconShowsGlyphOfItsContent() {
        run(() -> {
            Icon icon = new Icon(MaterialDesignIcon.HOME);
            assertEquals(MaterialDesignIcon.HOME.text, icon.getText());
            assertTrue(icon.getStyleClass().contains("icon-text"));
            icon.setContent(MaterialDesignIcon.STAR);
            assertEquals(MaterialDesignIcon.STAR.text, icon.getText());
        });
    }

    /**
     * The primary graphic sits at child 0 and the secondary at child 2. The first text line goes
     * to the primary text label and the second to the secondary one.
     */
    @Test
    void listTileShowsGraphicsAroundTextLines() {
        run(() -> {
            ListTile tile = show(new ListTile());
            Label left = new Label("L");
            Label right = new Label("R");
            tile.setPrimaryGraphic(left);
            tile.setSecondaryGraphic(right);
            tile.getTextLines().addAll("first", "second");
            assertSame(left, tile.getChildren().get(0));
            assertSame(right, tile.getChildren().get(2));
            assertEquals("first", ((Label) tile.lookup(".primary-text")).getText());
            assertEquals("second", ((Label) tile.lookup(".secondary-text")).getText());
            Label other = new Label("O");
            tile.setPrimaryGraphic(other);
            // Setting a new primary graphic removes the old node instead of keeping both.
            assertFalse(tile.getChildren().contains(left));
            assertSame(other, tile.getChildren().get(0));
        });
    }

    /**
     * A card added to the list joins the pane's scene and gets the "card" style class.
     */
    @Test
    void cardAddedToPaneAppears() {
        run(() -> {
            CardPane pane = show(new CardPane());
            Label card = new Label("card");
            pane.getCards().add(card);
            assertSame(pane.getScene(), card.getScene());
            assertTrue(card.getStyleClass().contains("card"));
        });
    }
}
