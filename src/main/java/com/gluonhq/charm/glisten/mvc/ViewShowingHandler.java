package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Passes lifecycle events to View.onShowing; the event must be a LifecycleEvent or the cast
 * throws.
 */
final class ViewShowingHandler implements EventHandler {

	private final View view;

	private ViewShowingHandler(final View view) {
		this.view = view;
	}

	@Override public final void handle(final Event event) {
		// One static onShowing serves every view because the view travels as an argument.
		View.onShowing(view, (LifecycleEvent)event);
	}

	public static EventHandler create(final View view) {
return new ViewShowingHandler(view);
	}
}
