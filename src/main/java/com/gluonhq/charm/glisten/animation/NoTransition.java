package com.gluonhq.charm.glisten.animation;

import javafx.animation.Transition;
import javafx.util.Duration;

/**
 * A transition of zero length that changes nothing: the default show transition of layers and
 * views. Playing it fires its onFinished handler right away.
 */
public class NoTransition extends Transition {

    public NoTransition() {
        // With zero length, play jumps straight to the end and fires onFinished.
        setCycleDuration(Duration.ZERO);
    }

    /**
     * Nothing changes, whatever the fraction.
     */
    @Override
    protected void interpolate(double frac) {
    }
}
