package com.gluonhq.impl.charm.glisten.layer.popup.util.position;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * Places a popup node below its owner node, in the coordinates of the popup's parent (a layer
 * covering the whole glass pane).
 */
public final class PopupPositioner {

    private PopupPositioner() {
    }

    /**
     * @param owner the node the popup belongs to
     * @param popup the popup node, already resized
     * @param autoFix whether the popup is kept inside its parent: moved left when it passes the
     *                right edge, shown above the owner when it passes the bottom edge
     * @param verticalOffset the gap between the owner's bottom (or top, when shown above) and the popup
     * @return the popup's layout position
     */
    public static Point2D computePosition(Node owner, Node popup, boolean autoFix, double verticalOffset) {
        Parent parent = popup.getParent();
        // Goes through scene coordinates so the owner and popup may sit under different parents.
        // With no parent, scene coordinates are returned and autoFix is skipped.
        Bounds ownerBounds = owner.localToScene(owner.getLayoutBounds());
        if (parent != null) {
            ownerBounds = parent.sceneToLocal(ownerBounds);
        }
        double x = ownerBounds.getMinX();
        double y = ownerBounds.getMaxY() + verticalOffset;
        if (autoFix && parent != null) {
            Bounds area = parent.getLayoutBounds();
            double width = popup.getLayoutBounds().getWidth();
            double height = popup.getLayoutBounds().getHeight();
            // Example: area width 400, popup 150, owner x 300 gives x = 250. A popup wider than
            // the area makes the min negative, and max pins it to 0.
            x = Math.max(0, Math.min(x, area.getWidth() - width));
            if (y + height > area.getHeight()) {
                double above = ownerBounds.getMinY() - verticalOffset - height;
                // Shown above only if that fits. Otherwise it is pinned to the bottom edge, or to
                // 0 when taller than the area.
                y = above >= 0 ? above : Math.max(0, area.getHeight() - height);
            }
        }
        return new Point2D(x, y);
    }
}
