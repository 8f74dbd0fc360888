/*
 * Listens to a Chip's graphic property and keeps the skin's avatar in step with it. A non-null
 * image is shown in the avatar and the avatar joins the children, while a null image removes the
 * avatar. ChipSkin's layout and sizing test getGraphic for null, which matches whether the avatar
 * is present.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.image.Image;

final class GraphicChangeListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(ChipSkin instance) {
        // Returns a new listener per call, tied to the one ChipSkin given.
        return new GraphicChangeListener(instance);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final ChipSkin self;

    /**
     * The skin is fixed here, and only its avatar and children are touched.
     */
    private GraphicChangeListener(ChipSkin self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // This cast throws ClassCastException if the property holds anything but an Image or
            // null.
            Image image = (Image) newValue;
            if (image != null) {
                self.avatar.setImage(image);
                // Switching from one image to another leaves the avatar already a child, and
                // adding it twice would throw IllegalArgumentException. A re-added avatar goes to
                // the end of the list, but layoutChildren still places it at the left.
                if (!self.getChildren().contains(self.avatar)) {
                    self.getChildren().add(self.avatar);
                }
            } else {
                // The avatar keeps its last image after removal, and that image is replaced when
                // the next graphic arrives.
                self.getChildren().remove(self.avatar);
            }
        }
}
