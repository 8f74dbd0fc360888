package com.gluonhq.charm.glisten.layout;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;

/**
 * The MobileLayoutPane is the base class for the GlassPane.
 * 
 * This class is tasked with managing any layers displayed over the {@link MobileApplication}'s 
 * content (i.e., over the one and only View that is currently on display).
 * Layers are added to its layer {@link ObservableList}.
 */
public class MobileLayoutPane extends BorderPane {
    
    public static final double DEFAULT_BACKGROUND_FADE_LEVEL = 0.5d;
    
    public static final Duration DEFAULT_ANIMATION_DURATION = Duration.millis(300);
    
    private ObservableList<Layer> layers;
    
    /**
     * Constructs a new MobileLayoutPane with {@code null} center, which will be set 
     * later after initialization.
     */
    public MobileLayoutPane() {
        this(null);
    }
    
    /**
     * Constructs a new MobileLayoutPane.
     * @param center The center node that will be set in the center position
     */
    public MobileLayoutPane(Node center) {
        if (center != null) {
            setCenter(center);
        }

        // The listener is attached as soon as the list exists. Every layer added later becomes a
        // child of this pane and is initialized.
        layers = FXCollections.observableArrayList();
        layers.addListener(LayersListenerAdapter.forPane(this));
    }
    
    /**
     * Returns the layers, which contain any {@link Layer}s existing in this layout pane.
     * @return the layers
     */
    public ObservableList<Layer> getLayers() {
        return layers;
    }
    
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        double width = getWidth();
        double height = getHeight();
        // Each layer gets the whole pane's size but keeps its own position: (0, 0) unless it moves
        // itself, as a side popup does while it slides. Its layoutChildren runs right away.
        for (Layer layer : getLayers()) {
            layer.resize(width, height);
            layer.layoutChildren();
        }
    }
}
