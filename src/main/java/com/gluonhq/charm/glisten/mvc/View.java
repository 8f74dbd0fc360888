package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.animation.NoTransition;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;

import java.util.Optional;
import java.util.function.Function;

import javafx.animation.Transition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * A screen of a MobileApplication. The application places the current view below its app bar and
 * fires LifecycleEvents on it: on SHOWING the view fills the app bar (override
 * {@link #updateAppBar(AppBar)}), on SHOWN it plays its show transition, on HIDDEN it stops it.
 */
public class View extends BorderPane {

    private final String name;
    private Transition showTransition;

    public View(String name) {
        this(name, null);
    }

    public View(Node content) {
        this(null, content);
    }

    /**
     * Name is null when built from content; null content leaves the center empty.
     */
    private View(String name, Node content) {
        this.name = name;
        if (content != null) {
            setCenter(content);
        }
        getStyleClass().add("view");
        // Registered here, so every view and subclass reacts to lifecycle events with no further
        // setup.
        addEventHandler(LifecycleEvent.SHOWING, ViewShowingHandler.create(this));
        addEventHandler(LifecycleEvent.SHOWN, ViewShownHandler.create(this));
        addEventHandler(LifecycleEvent.HIDDEN, ViewHiddenHandler.create(this));
    }

    public final String getName() {
        return name;
    }

    /**
     * Called each time the view is shown, on the application's app bar, after it was cleared.
     * @param appBar the application's app bar
     */
    protected void updateAppBar(AppBar appBar) {
    }

    private final ObjectProperty<Function<View, Transition>> showTransitionFactory = new SimpleObjectProperty<>(this, "showTransitionFactory");

    /**
     * A "factory" producing the transition to use for showing this view.
     * @return The showTransitionFactory property
     */
    public final ObjectProperty<Function<View, Transition>> showTransitionFactoryProperty() {
        return showTransitionFactory;
    }

    public final Function<View, Transition> getShowTransitionFactory() {
        return showTransitionFactory.get();
    }

    public final void setShowTransitionFactory(Function<View, Transition> value) {
        showTransitionFactory.set(value);
    }

    /**
     * @return a new transition from the showTransitionFactory, or a NoTransition when it is null
     */
    public Transition getShowTransition() {
        // The adapter applies the factory to this view; a factory that returns null also yields a
        // NoTransition, since map gives empty on null.
        return (Transition) Optional.ofNullable(getShowTransitionFactory())
                .map(ViewTransitionFactoryAdapter.create(this))
                .orElse(new NoTransition());
    }

    /** SHOWING: the cleared app bar is filled by this view. */
    static void onShowing(View view, LifecycleEvent event) {
        MobileApplication app = MobileApplication.getInstance();
        // Without an application or an app bar, updateAppBar is not called and nothing is cleared.
        if (app != null && app.getAppBar() != null) {
            app.getAppBar().clear();
            view.updateAppBar(app.getAppBar());
        }
    }

    /** SHOWN: the show transition plays. */
    static void onShown(View view, LifecycleEvent event) {
        // Kept so onHidden can stop the transition playing; every SHOWN builds a new one from the
        // factory.
        view.showTransition = view.getShowTransition();
        view.showTransition.play();
    }

    /** HIDDEN: a show transition still running is stopped. */
    static void onHidden(View view, LifecycleEvent event) {
        if (view.showTransition != null) {
            view.showTransition.stop();
            // Cleared, so a later HIDDEN without a SHOWN in between does nothing.
            view.showTransition = null;
        }
    }

    /** Applies a show transition factory to the view. */
    static Object applyShowTransitionFactory(View view, Function function) {
        return function.apply(view);
    }
}
