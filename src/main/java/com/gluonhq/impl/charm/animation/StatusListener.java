/*
 * Listens for invalidation of a PositionTransition's status property. Whenever that status is
 * RUNNING, it copies the moved node's current layoutX and layoutY into the transition's
 * package-visible start fields. This lets interpolate measure its distance from the position the
 * node has at play time rather than from a fixed point. The listener holds only the transition and
 * the node, both fixed at construction.
 */
package com.gluonhq.impl.charm.animation;

import javafx.animation.Animation;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.Node;

final class StatusListener implements InvalidationListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static InvalidationListener create(PositionTransition instance, Node node) {
        // Returns a new listener on each call. This is the only way to build one, since the
        // constructor is private.
        return new StatusListener(instance, node);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final PositionTransition self;
    private final Node node;

    /**
     * The node should be the same one the transition moves, or interpolate will start from another
     * node's position.
     */
    private StatusListener(PositionTransition self, Node node) {
        this.self = self;
        this.node = node;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void invalidated(Observable observable) {
            // take the node's current position as start whenever the transition starts running
            if (self.getStatus() == Animation.Status.RUNNING) {
                // For example, a node at layoutX 40 when play starts gives startX 40. Any status
                // other than RUNNING leaves the start values as they were.
                self.startX = node.getLayoutX();
                self.startY = node.getLayoutY();
            }
        }
}
