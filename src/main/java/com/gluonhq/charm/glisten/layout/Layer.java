package com.gluonhq.charm.glisten.layout;

import com.gluonhq.charm.glisten.animation.NoTransition;
import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.application.MobileApplication;

import java.util.Optional;
import java.util.function.Function;

import javafx.animation.Transition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.StackPane;

/**
 * A Layer represents an overlap layer that can optionally fade the background 
 * then present dialogs, floating action buttons or similar popup controls within 
 * a View. By default, a Layer is hidden. Within a MobileApplication, a Layer 
 * belongs to the application's GlassPane, using {@link GlassPane#getLayers() } 
 * and the Layer's {@link #showingProperty() } allows to toggle its visibility. 
 * Depending on the type of layer that is used, it may have a different fading 
 * area, assigned as the layer's background or specified via {@link #setStyle(java.lang.String) }.
 */
public class Layer extends StackPane {
    
    public Layer() {
        // Turns off picking on the layer's bounds, so clicks on its empty, see-through areas reach
        // the nodes below. Only the layer's children receive mouse events.
        setPickOnBounds(false);
    }
    
    /**
     * The showing property
     * @return The showing property
     */
    public final BooleanProperty showingProperty() {
        return showing;
    }
    
    /**
     * Whether this Layer is showing
     * @return True if the layer is showing
     */
    public final boolean isShowing() {
        return showing.get();
    }

    /**
     * Show the Layer if set to true
     * @param show The value of the showing property
     */
    public final void setShowing(boolean show) {
        showing.set(show);
    }

    /**
     * show() and hide() call setShowing again with the same value. Invalidation only fires on a
     * change, so that nested call ends the recursion. Setting the property directly therefore runs
     * the full show or hide path.
     */
    private final BooleanProperty showing = new SimpleBooleanProperty(this, "showing", false) {
        @Override protected void invalidated() {
            // show() runs before the node is made visible. hide() runs before it is made
            // invisible.
            if (isShowing()) {
                show();
                setVisible(true);
            } else {
                hide();
                setVisible(false);
            }
        }
    };
    
    /** 
     * The autoHide property
     * @return The autoHide property
     */
    public final BooleanProperty autoHideProperty() {
        return autoHide;
    }
    
    /**
     * Whether this layer will auto hide
     * @return True if this layer will auto hide (default)
     */
    public final boolean isAutoHide() {
        return autoHide.get();
    }
    
    /**
     * Decide about this layer hiding automatically.
     * @param value True if this layer must auto hide
     */
    public final void setAutoHide(boolean value) {
        autoHide.set(value);
    }
    
    /**
     * Defaults to true.
     */
    private final BooleanProperty autoHide = new SimpleBooleanProperty(this, "autoHide", true);

    private final ObjectProperty<MobileLayoutPane> mobileLayoutPane = new SimpleObjectProperty<>(this, "mobileLayoutPane");
    /**
     * Package-private. Only LayersListenerAdapter sets it: to the pane when the layer joins that
     * pane's layers, and to null when it leaves.
     */
    final void setMobileLayoutPane(MobileLayoutPane pane) {
        mobileLayoutPane.set(pane);
    }
    public final MobileLayoutPane getMobileLayoutPane() { 
        return mobileLayoutPane.get(); 
    }
    /**
     * The mobileLayoutPane property
     * @return The mobileLayoutPane property
     */
    public final ObjectProperty<MobileLayoutPane> mobileLayoutPaneProperty() {
        return mobileLayoutPane;
    }
        
    /**
     * This method is called when a Layer is added to a MobileApplication.
     * Override to add behavior when initializing the layer, like attaching listeners or event handlers
     */
    protected void initialize() { }
    
    /**
     * Widened to public. MobileLayoutPane calls it on each layer right after resizing it, and
     * subclasses in other packages override it as public.
     */
    @Override
    public void layoutChildren() {
        super.layoutChildren();
    }
    
    /**
     * This method is called when a layer is removed from a MobileApplication
     * Override to provide disposing behavior when the layer is removed from the view
     */
    protected void dispose() { }

    private final ObjectProperty<Function<Layer, Transition>> showTransitionFactory = new SimpleObjectProperty<>(this, "showTransitionFactory");

    /**
     * A "factory" producing the transition to use for showing this layer.
     * @return The showTransitionFactory property
     */
    public final ObjectProperty<Function<Layer, Transition>> showTransitionFactoryProperty() {
        return showTransitionFactory;
    }
    
    /**
     * 
     * @return a function that produces the transition to use for showing this layer
     */
    public final Function<Layer, Transition> getShowTransitionFactory() {
        return showTransitionFactory.get();
    }
    
    /**
     * 
     * @param value a function that produces the transition to use for showing this layer
     */
    public final void setShowTransitionFactory(Function<Layer, Transition> value) {
        showTransitionFactory.set(value);
    }
    
    /**
     * Will be called by the Layer implementation when it's required to show
     * the layer. This causes the Layer to be added to the GlassPane, if
     * we are in a MobileApplication context.
     * Delegates to the layer's showTransitionFactory to determine the Transition
     * that is used for display the Layer visually.
     */
    public void show() {
        // If we are in a mobile application context, add the Layer to the GlassPane's layers: a
        // layer that sits in no pane yet joins the application's own glass pane.
        if (getMobileLayoutPane() instanceof GlassPane
                || (getMobileLayoutPane() == null && MobileApplication.getInstance() != null)) {
            GlassPane glassPane = MobileApplication.getInstance().getGlassPane();
            // Adding a node twice to a parent's children throws in JavaFX, and every add here also
            // reaches the pane's children through its listener.
            if (!glassPane.getLayers().contains(this)) {
                glassPane.getLayers().add(this);
            }
            // make sure the GlassPane layers get resized
            glassPane.requestLayout();
        }
        //if we are not in a binding scenario for this layer's showingProperty, set its value to true.
        if (!showingProperty().isBound()) {
            setShowing(true);
        }
        
        // Let the layer's showTransitionFactory generate the transition that will
        // actually display the Layer.
        getShowTransition().play();
    }
    
    /**
     * Will be called by the Layer implementation when it's required to hide
     * the layer. Unless we are in a binding scenario, this will toggle the
     * value of the Layer's showingProperty().
     */
    public void hide() {
        // Hiding never removes the layer from the layers list. It stays a child of the pane, only
        // invisible.
        if (getMobileLayoutPane() instanceof GlassPane) {
            GlassPane glassPane = MobileApplication.getInstance().getGlassPane();
            glassPane.requestLayout();
        }
        
        // A bound property cannot be set; JavaFX throws if it is tried. While bound, the binding
        // alone drives showing.
        if (!showingProperty().isBound()) {
            setShowing(false);
        }
    }

    /**
     * Returns the "show transition" for this Layer, as dictated by the
     * showTranisitionFactory.
     * @return the "show transition" for this Layer
     */
    public Transition getShowTransition() {
        // A null factory gives a NoTransition. The adapter is a raw Function, hence the cast. A
        // new Transition is built on every call and is not cached.
        return (Transition) Optional.ofNullable(getShowTransitionFactory())
                .map(TransitionFactoryAdapter.forLayer(this))
                .orElse(new NoTransition());
    }
}
