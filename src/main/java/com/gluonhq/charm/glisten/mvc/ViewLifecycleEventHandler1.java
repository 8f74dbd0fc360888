package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Passes lifecycle events to View.access$6900; the event must be a LifecycleEvent or the cast
 * throws.
 */
final class ViewLifecycleEventHandler1 implements EventHandler {

	private final View view;

	private ViewLifecycleEventHandler1(final View view) {
		this.view = view;
	}

	@Override public final void handle(final Event event) {
		View.access$6900(view, (LifecycleEvent)event);
	}

	public static EventHandler create(final View view) {
return new ViewLifecycleEventHandler1(view);
	}
}
