package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.layout.MobileLayoutPane;
import com.gluonhq.charm.glisten.layout.layer.SnackbarPopupView;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.impl.charm.glisten.desktop.DesktopPlatform;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * A mobile-style application: an app bar above the current view, inside a glass pane that holds
 * the layers. Views and layers are registered by name with factories (in {@link #init()} for
 * instance); each is created once, when first needed. The view named {@link #HOME_VIEW} is shown
 * at start. The back button (Escape on the desktop) goes to the topmost showing layer, else to the
 * current view; when nothing consumes it, the application switches to the previous view.
 */
public class MobileApplication extends Application {

    /** The name of the view shown at start. */
    public static final String HOME_VIEW = "home";

    /**
     * Set by each constructor; stop clears it only while it still points at that application.
     */
    private static MobileApplication instance;

    /**
     * Factories and their created items, by name; an item is created at most once while it is not
     * null.
     */
    private final Map<String, Supplier<View>> viewFactories = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, Supplier<Layer>> layerFactories = new HashMap<>();
    private final Map<String, Layer> layers = new HashMap<>();
    /**
     * Names to go back to, the most recent at the head.
     */
    private final Deque<String> viewStack = new ArrayDeque<>();
    /**
     * Null until the first successful switch.
     */
    private String currentViewName;

    private AppBar appBar;
    private MobileLayoutPane root;
    private GlassPane glassPane;

    public MobileApplication() {
        instance = this;
    }

    /**
     * @return the running application, or null when there is none
     */
    public static MobileApplication getInstance() {
        return instance;
    }

    @Override
    public void start(Stage stage) {
        appBar = new AppBar();
        root = new MobileLayoutPane();
        root.setTop(appBar);
        // Drawn above the view, which is placed after it.
        appBar.setViewOrder(-1);
        glassPane = new GlassPane(root);
        // An unconsumed back event bubbles up to the glass pane.
        glassPane.addEventHandler(MobileEvent.BACK_BUTTON_PRESSED, e -> switchToPreviousView());
        // Registered in start, after init, so this replaces any factory an application put under
        // the same ID in init.
        addLayerFactory(SnackbarPopupView.ID, SnackbarPopupView::new);
        Scene scene = new Scene(glassPane, 360, 640);
        // The desktop platform's back key fires fireBackEvent.
        new DesktopPlatform().setup(scene, this::fireBackEvent);
        stage.setScene(scene);
        // Needs a factory under HOME_VIEW; without one nothing shows and nothing is pushed.
        switchView(HOME_VIEW);
        stage.showingProperty().addListener(new com.gluonhq.impl.charm.license.FreeVersionNotifier());
        stage.show();
    }

    @Override
    public void stop() {
        // Another application constructed since keeps its instance.
        if (instance == this) {
            instance = null;
        }
    }

    public AppBar getAppBar() {
        return appBar;
    }

    public GlassPane getGlassPane() {
        return glassPane;
    }

    /**
     * A later factory for the same name replaces the earlier one, but a view already created stays
     * cached.
     */
    public void addViewFactory(String viewName, Supplier<View> factory) {
        viewFactories.put(viewName, factory);
    }

    /**
     * @param viewName the name of the view
     * @return the view, created by its factory on the first call, or empty if no factory is known
     */
    public Optional<View> retrieveView(String viewName) {
        return Optional.ofNullable(retrieve(viewName, views, viewFactories));
    }

    public Optional<View> switchView(String viewName) {
        return switchView(viewName, ViewStackPolicy.USE);
    }

    /**
     * Shows the named view below the app bar.
     * @param viewName the name of the view
     * @param policy USE to put the current view on the back stack, SKIP to leave it off
     * @return the view, or empty if no view of that name is known
     */
    public Optional<View> switchView(String viewName, ViewStackPolicy policy) {
        Optional<View> view = retrieveView(viewName);
        // Switching to the view already shown does nothing: no push, no lifecycle events.
        if (view.isPresent() && !viewName.equals(currentViewName)) {
            // SKIP and the very first switch leave the stack as it is.
            if (policy == ViewStackPolicy.USE && currentViewName != null) {
                viewStack.push(currentViewName);
            }
            currentViewName = viewName;
            view.ifPresent(ViewConsumer.of(this));
        }
        return view;
    }

    /**
     * Goes back to the last view put on the back stack.
     * @return the name of that view, or empty when the stack is empty
     */
    public Optional<String> switchToPreviousView() {
        // poll gives null on an empty stack, so going back from the bottom does nothing.
        Optional<String> previous = Optional.ofNullable(viewStack.poll());
        previous.ifPresent(ViewNameConsumer.of(this));
        return previous;
    }

    public void addLayerFactory(String layerName, Supplier<Layer> factory) {
        layerFactories.put(layerName, factory);
    }

    /** Shows the named layer, created by its factory on the first call, over the current view. */
    public void showLayer(String layerName) {
        // An unknown name shows nothing.
        Optional.ofNullable(retrieve(layerName, layers, layerFactories)).ifPresent(LayerConsumer.instance());
    }

    /**
     * Hides the named layer if it was created. It sets showing to false and does not call hide(),
     * which a layer may override to call this method.
     * @param layerName the name of the layer; null names no layer
     */
    public void hideLayer(String layerName) {
        // A layer never created stays uncreated.
        Optional.ofNullable(layers.get(layerName)).ifPresent(layer -> layer.setShowing(false));
    }

    /** Shows the message in the snackbar for a few seconds. */
    public void showMessage(String message) {
        // The snackbar is created on its first message.
        Optional.ofNullable(retrieve(SnackbarPopupView.ID, layers, layerFactories)).ifPresent(SnackbarMessageConsumer.of(message));
    }

    /** Shows the message in the snackbar, with a button of the given text that runs the handler. */
    public void showMessage(String message, String buttonText, EventHandler<ActionEvent> handler) {
        Optional.ofNullable(retrieve(SnackbarPopupView.ID, layers, layerFactories))
                .ifPresent(SnackbarActionMessageConsumer.of(message, buttonText, handler));
    }

    /**
     * A null in the cache counts as absent, so a factory that returns null runs again on the next
     * call.
     */
    private static <T> T retrieve(String name, Map<String, T> cache, Map<String, Supplier<T>> factories) {
        T item = cache.get(name);
        if (item == null && factories.containsKey(name)) {
            item = factories.get(name).get();
            cache.put(name, item);
        }
        return item;
    }

    /** The back button: fired at the topmost showing layer, or else at the current view. */
    private void fireBackEvent() {
        EventTarget target = glassPane;
        List<Layer> paneLayers = glassPane.getLayers();
        // From the end of the list down; the loop stops at the first showing layer.
        for (int i = paneLayers.size() - 1; i >= 0 && target == glassPane; i--) {
            if (paneLayers.get(i).isShowing()) {
                target = paneLayers.get(i);
            }
        }
        // With no showing layer the view gets it; with no view, the glass pane itself.
        if (target == glassPane && root.getCenter() != null) {
            target = root.getCenter();
        }
        // Unless a handler consumes it, the event bubbles up to the glass pane, whose handler goes
        // back a view.
        Event.fireEvent(target, new MobileEvent(target, MobileEvent.BACK_BUTTON_PRESSED));
    }

    static void handleLayer(Layer layer) {
        layer.show();
    }

    /**
     * A snackbar factory yielding another Layer type fails here with ClassCastException.
     */
    static void showSnackbarMessage(String message, Layer layer) {
        ((SnackbarPopupView) layer).show(message);
    }

    static void showSnackbarActionMessage(String message, String buttonText, EventHandler<ActionEvent> handler, Layer layer) {
        ((SnackbarPopupView) layer).show(message, buttonText, handler);
    }

    /** Places the view below the app bar, with its lifecycle events and the previous view's. */
    static void handleView(MobileApplication app, View view) {
        Node previous = app.root.getCenter();
        // SHOWING fires before the view is placed, HIDDEN on the old view after it has been
        // replaced, SHOWN last.
        Event.fireEvent(view, new LifecycleEvent(view, LifecycleEvent.SHOWING));
        app.root.setCenter(view);
        if (previous != null) {
            Event.fireEvent(previous, new LifecycleEvent(previous, LifecycleEvent.HIDDEN));
        }
        Event.fireEvent(view, new LifecycleEvent(view, LifecycleEvent.SHOWN));
    }

    static void handleViewName(MobileApplication app, String viewName) {
        // SKIP, so going back does not push the view being left; repeated backs walk down the
        // stack.
        app.switchView(viewName, ViewStackPolicy.SKIP);
    }

    /**
     * Events of the application; BACK_BUTTON_PRESSED is the back button. A handler that consumes it
     * keeps it from going further.
     */
    public static class MobileEvent extends Event {

        /**
         * A direct subtype of Event.ANY, so handlers registered for ANY receive it too.
         */
        public static final EventType<MobileEvent> BACK_BUTTON_PRESSED = new EventType<>(Event.ANY, "BACK_BUTTON_PRESSED");

        public MobileEvent(Object source, EventType<MobileEvent> eventType) {
            super(source, null, eventType);
        }
    }
}
