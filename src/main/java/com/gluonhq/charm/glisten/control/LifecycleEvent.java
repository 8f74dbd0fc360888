package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Fired by the MobileApplication on a view when it is switched in (SHOWING before it is placed,
 * SHOWN after) and on the view it replaces (HIDDEN once it is removed).
 */
public class LifecycleEvent extends Event {

    /**
     * All three are direct children of Event.ANY, so no shared lifecycle type catches all of them
     * at once.
     */
    public static final EventType<LifecycleEvent> SHOWING = new EventType<>(Event.ANY, "LIFECYCLE_SHOWING");
    public static final EventType<LifecycleEvent> SHOWN = new EventType<>(Event.ANY, "LIFECYCLE_SHOWN");
    public static final EventType<LifecycleEvent> HIDDEN = new EventType<>(Event.ANY, "LIFECYCLE_HIDDEN");

    public LifecycleEvent(Object source, EventType<LifecycleEvent> eventType) {
        super(source, null, eventType);
    }
}
