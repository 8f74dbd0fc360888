/*
 * Displays an image as a round avatar. The constructor puts an ImageView, clipped by a Circle,
 * into the skin and runs update() whenever the radius or the image changes. update() recomputes
 * the viewport, the fitted size and the clip, then requests layout, because the preferred size
 * depends on the radius. The size methods pin min, preferred and max size to the diameter plus
 * insets, so the avatar never stretches or shrinks.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.Avatar;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.SkinBase;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;

/**
 * Shows the avatar's image cropped to a centred square and clipped to a circle of the avatar's
 * radius; the avatar is 2 * radius wide and high, plus its insets.
 */
public class AvatarSkin extends SkinBase<Avatar> {

    private final ImageView imageView = new ImageView();
    /**
     * Its coordinates are in the image view's local space, so a centre at (radius, radius) sits in
     * the middle of the fitted square.
     */
    private final Circle clip = new Circle();

    public AvatarSkin(Avatar avatar) {
        super(avatar);
        imageView.setSmooth(true);
        imageView.setClip(clip);
        getChildren().add(imageView);
        registerChangeListener(avatar.radiusProperty(), o -> update());
        registerChangeListener(avatar.imageProperty(), o -> update());
        // Change listeners fire only on later changes, so the first state is built here.
        update();
    }

    private void update() {
        Avatar avatar = getSkinnable();
        double diameter = 2 * avatar.getRadius();
        Image image = avatar.getImage();
        imageView.setImage(image);
        if (image != null) {
            // Takes the largest centred square of the image: a 300x200 image gives side 200 and
            // viewport (50, 0, 200, 200). With no image the viewport is left as it is.
            double side = Math.min(image.getWidth(), image.getHeight());
            imageView.setViewport(new Rectangle2D((image.getWidth() - side) / 2,
                    (image.getHeight() - side) / 2, side, side));
        }
        // Fitting both sides to the diameter scales the square viewport without distortion; radius
        // 24 gives a 48x48 view and a clip circle of radius 24 centred at (24, 24).
        imageView.setFitWidth(diameter);
        imageView.setFitHeight(diameter);
        clip.setRadius(avatar.getRadius());
        clip.setCenterX(avatar.getRadius());
        clip.setCenterY(avatar.getRadius());
        avatar.requestLayout();
    }

    @Override protected void layoutChildren(double x, double y, double w, double h) {
        // The view is only moved to the content origin, because its size comes from the fit width
        // and height.
        imageView.relocate(x, y);
    }

    @Override protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + 2 * getSkinnable().getRadius() + rightInset;
    }

    @Override protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + 2 * getSkinnable().getRadius() + bottomInset;
    }

    @Override protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }
}
