/*
 * Tests dialogs inside a mobile application started once for the class. Each test builds a dialog
 * inside FxTestSupport.call and queues a runLater task that inspects the open dialog and presses a
 * button, key or icon. It then calls showAndWait, which returns once that task closes the dialog.
 * One-element arrays carry values out of the lambdas, because captured locals must be effectively
 * final.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.layout.MobileLayoutPane;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.Optional;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DialogTest {

    private static MobileApplication app;
    /**
     * Kept so the full-screen test can check that this same view is back in the center afterwards.
     */
    private static View home;

    /** Starts an application and closes the free-version notice it shows first. */
    @BeforeAll
    static void startApplication() {
        app = FxTestSupport.startApplication(a -> {
            home = new View(new Label("home"));
            a.addViewFactory(MobileApplication.HOME_VIEW, () -> home);
        });
    }

    @Test
    void showAndWaitReturnsTheResultAButtonSets() {
        Layer[] layer = new Layer[1];
        boolean[] showing = new boolean[1];
        Optional<String> result = FxTestSupport.call(() -> {
            Dialog<String> dialog = new Dialog<>();
            dialog.setTitle(new Label("Title"));
            dialog.setContentText("Text");
            Button yes = new Button("YES");
            yes.setOnAction(e -> {
                dialog.setResult("yes");
                dialog.hide();
            });
            dialog.getButtons().add(yes);
            // This task runs once showAndWait has handed control back to the event loop, so the
            // dialog is open when it reads the layer and fires YES.
            Platform.runLater(() -> {
                layer[0] = (Layer) dialog.rootNode.getParent();
                showing[0] = layer[0].isShowing();
                yes.fire();
            });
            return dialog.showAndWait();
        });
        assertEquals(Optional.of("yes"), result);
        assertTrue(showing[0]);
        // Once showAndWait returns, the layer that held the dialog is no longer showing.
        assertFalse(layer[0].isShowing());
    }

    @Test
    void alertAnswersOkOrCancel() {
        Optional<?>[] results = FxTestSupport.call(() -> {
            Alert alert = new Alert(javafx.scene.control.Alert.AlertType.CONFIRMATION, "Sure?");
            // A confirmation alert has two buttons: index 1 answers OK and index 0 answers CANCEL.
            // The same alert is shown twice, with one queued press per showing.
            assertEquals(2, alert.getButtons().size());
            Platform.runLater(() -> alert.getButtons().get(1).fire());
            Optional<?> ok = alert.showAndWait();
            Platform.runLater(() -> alert.getButtons().get(0).fire());
            return new Optional<?>[] {ok, alert.showAndWait()};
        });
        assertEquals(Optional.of(ButtonType.OK), results[0]);
        assertEquals(Optional.of(ButtonType.CANCEL), results[1]);
    }

    @Test
    void aShowingDismissedWithEscapeGivesNoResultAfterAnOk() {
        Optional<?>[] results = FxTestSupport.call(() -> {
            Alert alert = new Alert(javafx.scene.control.Alert.AlertType.CONFIRMATION, "Sure?");
            Platform.runLater(() -> alert.getButtons().get(1).fire());
            Optional<?> ok = alert.showAndWait();
            // Escape on the root closes the second showing with an empty result, so the OK from
            // the first showing does not carry over.
            Platform.runLater(() -> Event.fireEvent(alert.rootNode,
                    new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
            return new Optional<?>[] {ok, alert.showAndWait()};
        });
        assertEquals(Optional.of(ButtonType.OK), results[0]);
        assertEquals(Optional.empty(), results[1]);
    }

    @Test
    void fullScreenDialogGoesBackToThePreviousViewOnClose() {
        Object[] seen = new Object[2];
        Optional<String> result = FxTestSupport.call(() -> {
            // The true argument gives the full-screen form. While it is open, the center view is a
            // DialogFullScreenView and the app bar has one action item. Pressing the nav icon
            // closes it with no result and brings the home view back.
            Dialog<String> dialog = new Dialog<>(true);
            dialog.setTitle(new Label("Full"));
            dialog.setContent(new Label("Body"));
            dialog.getButtons().add(new Button("SAVE"));
            Platform.runLater(() -> {
                seen[0] = center();
                seen[1] = app.getAppBar().getActionItems().size();
                Node close = app.getAppBar().getNavIcon();
                Event.fireEvent(close, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, false, null));
            });
            return dialog.showAndWait();
        });
        assertTrue(seen[0] instanceof DialogFullScreenView);
        assertEquals(1, seen[1]);
        assertEquals(Optional.empty(), result);
        assertSame(home, FxTestSupport.call(DialogTest::center));
    }

    @Test
    void exceptionDialogShowsTheStackTrace() {
        String[] trace = new String[1];
        Optional<ButtonType> result = FxTestSupport.call(() -> {
            ExceptionDialog dialog = new ExceptionDialog(new IllegalStateException("boom"));
            Platform.runLater(() -> {
                // The text area holds the stack trace. It starts with the exception's toString and
                // names this test class, since the exception is created here.
                trace[0] = ((TextArea) dialog.rootNode.lookup(".text-area")).getText();
                dialog.getButtons().get(0).fire();
            });
            return dialog.showAndWait();
        });
        assertTrue(trace[0].startsWith("java.lang.IllegalStateException: boom"), trace[0]);
        assertTrue(trace[0].contains("DialogTest"), trace[0]);
        assertEquals(Optional.of(ButtonType.OK), result);
    }

    /**
     * Reads the view currently in the center of the glass pane's layout.
     */
    private static Node center() {
        return ((MobileLayoutPane) app.getGlassPane().getRoot()).getCenter();
    }
}
