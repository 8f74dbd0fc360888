/*
 * Glass-pane layer that hosts one dialog's content. The constructor adds the layer to the
 * application's glass pane. Show and hide turn the background fade on or off. layoutChildren
 * centers the content while showing and hides it otherwise.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;

import javafx.scene.Node;

final class DialogLayer extends Layer {

    private final Node content;
    private final GlassPane glassPane;
    final Dialog dialog;

    public DialogLayer(final Node content, final Dialog dialog) {
        this.dialog = dialog;
        this.content = content;
        // The content stays hidden until layoutChildren sees the layer showing.
        this.content.setVisible(false);
        getChildren().add(content);
        this.glassPane = MobileApplication.getInstance().getGlassPane();
        glassPane.getLayers().add(this);
        // handling auto hide
        autoHideProperty().bind(this.dialog.autoHideProperty());
        addEventHandler(MobileApplication.MobileEvent.BACK_BUTTON_PRESSED, DialogBackHandler.create(this));
    }

    @Override
    public final void show() {
        glassPane.setBackgroundFade(GlassPane.DEFAULT_BACKGROUND_FADE_LEVEL);
        super.show();
    }

    @Override
    public final void hide() {
        glassPane.setBackgroundFade(0);
        super.hide();
    }

    @Override
    public final void layoutChildren() {
        final boolean showing = isShowing();
        content.setVisible(showing);
        if (!showing) {
            return;
        }
        // center the content, limited to 96% of the glass pane
        final double paneWidth = snapSize(glassPane.getWidth());
        final double paneHeight = snapSize(glassPane.getHeight());
        // Example: a 1000x800 pane with content preferring width 1200 gives width min(960, 1200) =
        // 960. If the preferred height at 960 is 300, the content sits at x = 500 - 480 = 20 and y
        // = 400 - 150 = 250.
        final double width = snapSize(Math.min(paneWidth * 0.96, content.prefWidth(-1)));
        final double height = snapSize(Math.min(paneHeight * 0.96, content.prefHeight(width)));
        content.resizeRelocate(paneWidth / 2 - width / 2, paneHeight / 2 - height / 2, width, height);
    }
}
