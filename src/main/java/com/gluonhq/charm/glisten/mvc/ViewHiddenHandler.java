package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Passes events to View.onHidden; every handled event must be a LifecycleEvent, or the cast
 * throws.
 */
final class ViewHiddenHandler implements javafx.event.EventHandler {
    private final View view;
    
    private ViewHiddenHandler(View view) {
      this.view = view;
   }
    
    @Override
    public final void handle(Event event) {
        // The view is passed in, so one static onHidden serves every view; this handler keeps its
        // view reachable.
        View.onHidden(this.view, (LifecycleEvent)event);
    }
    
    public static EventHandler create(View view) {
      return new ViewHiddenHandler(view);
   }
}
