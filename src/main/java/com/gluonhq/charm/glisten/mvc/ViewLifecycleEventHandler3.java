package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Passes events to View.access$7100; every handled event must be a LifecycleEvent, or the cast
 * throws.
 */
final class ViewLifecycleEventHandler3 implements javafx.event.EventHandler {
    private final View view;
    
    private ViewLifecycleEventHandler3(View view) {
      this.view = view;
   }
    
    @Override
    public final void handle(Event event) {
        View.access$7100(this.view, (LifecycleEvent)event);
    }
    
    public static EventHandler create(View view) {
      return new ViewLifecycleEventHandler3(view);
   }
}
