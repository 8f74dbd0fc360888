package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.layout.MobileLayoutPane;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

/**
 * The scene's root in a MobileApplication: the application's root node in the center, a fade node
 * above it, and the layers above the fade. A press outside a showing layer hides that layer when
 * it auto-hides.
 */
public class GlassPane extends MobileLayoutPane {

    private final Node root;
    private final Region fade = new Region();

    public GlassPane(Node root) {
        super(root);
        this.root = root;
        getStyleClass().add("glass-pane");
        fade.getStyleClass().add("fade");
        // Unmanaged, so the pane's layout skips it; layoutChildren sizes it to the whole pane.
        fade.setManaged(false);
        // Starts fully transparent and invisible.
        setBackgroundFade(0);
        // Added after the root and before any layer, which are appended to the children later.
        getChildren().add(fade);
        // A filter, so it sees the press before any node can consume it.
        addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
            // Iterates a copy, so layers added or removed by hide() during the loop don't disturb
            // it.
            for (Layer layer : new ArrayList<>(getLayers())) {
                if (layer.isShowing() && layer.isAutoHide() && !isInside(e.getTarget(), layer)) {
                    layer.hide();
                }
            }
        });
    }

    /** True when the target is one of the layer's descendants; the layer's own area is outside. */
    private static boolean isInside(Object target, Layer layer) {
        // A non-Node target is never inside.
        for (Node n = target instanceof Node ? ((Node) target).getParent() : null; n != null; n = n.getParent()) {
            if (n == layer) {
                return true;
            }
        }
        return false;
    }

    public Node getRoot() {
        return root;
    }

    /**
     * Dims the root with the fade node.
     * @param level the fade's opacity, from 0 (none) to 1
     */
    public void setBackgroundFade(double level) {
        fade.setOpacity(level);
        // Hidden at 0, so an invisible fade node takes no presses meant for the root.
        fade.setVisible(level > 0);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // After the super layout, so the fade covers the full pane whatever that layout did.
        fade.resizeRelocate(0, 0, getWidth(), getHeight());
    }
}
