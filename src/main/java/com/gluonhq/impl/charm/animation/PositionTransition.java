/*
 * Moves a node from wherever it sits when the animation starts to a target layout position,
 * writing layoutX and layoutY on every frame. StatusListener records the start point as the status
 * turns RUNNING, so set targets before calling play.
 */
package com.gluonhq.impl.charm.animation;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves a node by animating its layoutX and layoutY
 * instead of its translate properties.
 */
public final class PositionTransition extends Transition {
    
    private final Node node;
    private double targetX;
    private double targetY;
    
    /**
     * Package-visible so that StatusListener can write them when the animation starts.
     */
    double startX;
    double startY;

    public PositionTransition(Duration duration, Node node) {
        setCycleDuration(duration);
        setCycleCount(1);
        this.node = node;
        statusProperty().addListener(StatusListener.create(this, node));
    }

    public final void setTargetX(double value) {
        targetX = value;
    }

    public final void setTargetY(double value) {
        targetY = value;
    }
        
    /**
     * With startX 10, targetX 50 and frac 0.5, the node is placed at 10 + 40 * 0.5 = 30.
     */
    @Override protected final void interpolate(double frac) {
        final double distX = targetX - startX;
        final double distY = targetY - startY;
        node.setLayoutX(startX + distX * frac);
        node.setLayoutY(startY + distY * frac);
    }
}
