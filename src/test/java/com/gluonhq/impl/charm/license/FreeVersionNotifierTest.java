/*
 * Starts a MobileApplication on a new stage and checks that one notice layer, found through its
 * CLOSE button, is showing after startup. Hiding and showing the stage again must not add a second
 * notice: the count over all layers, showing or not, stays at one. Firing that button then leaves
 * no showing CLOSE button.
 */
package com.gluonhq.impl.charm.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class FreeVersionNotifierTest {

    @Test
    void noticeAppearsOnceWhenTheApplicationStarts() {
        MobileApplication app = new MobileApplication();
        Stage stage = FxTestSupport.call(() -> {
            app.addViewFactory(MobileApplication.HOME_VIEW, () -> new View(new Label("home")));
            Stage s = new Stage();
            app.start(s);
            return s;
        });
        // Lets pending FX work, including showing the notice, run before counting.
        FxTestSupport.waitForFx();
        assertEquals(1, FxTestSupport.call(() -> closeButtons(app, true).size()));
        FxTestSupport.run(() -> {
            stage.hide();
            stage.show();
        });
        FxTestSupport.waitForFx();
        // Counts hidden layers too, so a second notice added on re-show would be caught even if it
        // were not showing.
        assertEquals(1, FxTestSupport.call(() -> closeButtons(app, false).size()));
        FxTestSupport.run(() -> closeButtons(app, true).get(0).fire());
        assertEquals(0, FxTestSupport.call(() -> closeButtons(app, true).size()));
    }

    /** The CLOSE buttons of the glass pane's layers, of the showing ones only or of all. */
    private static List<Button> closeButtons(MobileApplication app, boolean showingOnly) {
        // lookupAll searches the whole subtree of each layer, and every node with the style class
        // button is cast to Button before its text is compared.
        return app.getGlassPane().getLayers().stream()
                .filter(layer -> layer.isShowing() || !showingOnly)
                .flatMap(layer -> layer.lookupAll(".button").stream())
                .map(Button.class::cast)
                .filter(button -> "CLOSE".equals(button.getText()))
                .collect(Collectors.toList());
    }
}
