package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.impl.charm.glisten.layer.popup.PopupContent;
import com.gluonhq.impl.charm.glisten.layer.popup.util.position.PopupPositioner;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

/**
 * A PopupView is a {@link Layer} which
 * shows Nodes until an action is taken, by calling the {@link #hide() } method
 * explicitly, or by passing an action within the popup view.
 */
public class PopupView extends Layer {
    
    private final Node ownerNode;
    final PopupContent popupContent;
    private final ScrollPane scrollPane; 
    
    private boolean needsReset = false;

    /**
     * Constructs a new Popup on the given ownerNode.
     * @param ownerNode The owner Node
     */
    public PopupView(Node ownerNode) {
        this.ownerNode = ownerNode;

        popupContent = new PopupContent();
        scrollPane = popupContent.getScrollPane();
                
        getChildren().add(scrollPane);
        MobileApplication instance = MobileApplication.getInstance();
        if (instance != null) {
            // Registers itself with the glass pane on construction. Without an application
            // instance it joins no pane.
            instance.getGlassPane().getLayers().add(this);
        }
        
        // setAll replaces every existing style class, leaving popup-view as the only one.
        getStyleClass().setAll("popup-view");
        prefWidthProperty().addListener(PopupPrefWidthListener.create(this));
    }

    /**
     * Passes the popup's new preferred width on to its content.
     */
    static void onPrefWidthChanged(PopupView view, ObservableValue observable, Number oldValue, Number newValue) {
        view.popupContent.updatePrefWidth(newValue.doubleValue());
    }

    /**
     * Constructs a new Popup on the given ownerNode with the given popupContent.
     * @param ownerNode The node that owns this PopupView
     * @param popupContent The content that should be displayed on this PopupView
     */
    public PopupView(Node ownerNode, Node popupContent) {
        this(ownerNode);
        // The content is set after the popup is registered and styled.
        setContent(popupContent);
    }
    
    /**
     * Wrapped content property
     * @return The ObjectProperty containing the content of this PopupView
     */
    public final ObjectProperty<Node> contentProperty() {
        return popupContent.contentProperty();
    }
    
    /**
     * Sets the content to be displayed on the PopupView
     * @param c The content that should be displayed
     */
    public final void setContent(Node c) {
        popupContent.setContent(c);
    }
    
    /**
     * Gets the content currently displayed on this PopupView
     * @return The Node containing the content currently being displayed
     */
    public final Node getContent() {
        return popupContent.getContent();
    }
    
    
    /**
     * Passed to the positioner as the vertical gap to the owner node. Defaults to 0.
     */
    private final DoubleProperty verticalOffset = new SimpleDoubleProperty(0);
    
    /**
     * The vertical spacing on the Y axis between the owner Node and this PopupView
     * @param value The value of the vertical spacing
     */
    public final void setVerticalOffset(double value) {
        verticalOffset.set(value);
    }
    /**
     * Get the value of the vertical offset
     * @return The value of the vertical offset 
     */
    public double getVerticalOffset() {
        return verticalOffset.get();
    }
    /**
     * Returns the verticalOffset property
     * @return The verticalOffset property
     */
    public DoubleProperty verticalOffsetProperty() {
        return verticalOffset;
    }
    
    /**
     * Defaults to true. Passed to the positioner on every layout.
     */
    private final BooleanProperty autoFix = new SimpleBooleanProperty(true);
    
    /**
     * Auto-fix the position of this PopupView if set to true.
     * @param value true if it should auto fix the position (default true)
     */
    public final void setAutoFix(boolean value) {
        autoFix.set(value);
    }

    /**
     * Determine the value of the auto-fix property
     * @return The value of the auto-fix property
     */
    public final boolean isAutoFix() {
        return autoFix.get();
    }
    /**
     * The autoFix property
     * @return the autoFix property
     */
    public final BooleanProperty autoFixProperty() {
        return autoFix;
    }
    
    /**
     * Does nothing if already showing; otherwise marks the content to be reset
     * on the next layout and shows this PopupView.
     */
    @Override public void show() {
        // Calling setShowing(true) directly lands here with showing already true and returns at
        // once. The layer is then only made visible: no reset, no transition, no glass-pane check.
        // Only a call to show() while hidden runs the full path and plays the transition once.
        if (isShowing()) return;
        needsReset = true;
        
        scrollPane.setVisible(true);
        
        super.show();        
    }
    
    /**
     * Hides this Popup
     */
    @Override public void hide() {
        // Marks a reset even on hide. It is applied only at the next layout while showing.
        needsReset = true;
        super.hide();
    }
    
    /**
     * Sizes the content to its preferred size and positions it relative to the owner node.
     */
    @Override public void layoutChildren() {
        boolean showing = isShowing();
        if (!showing) {
            return;
        }
        
        double prefWidth = scrollPane.prefWidth(-1);
        double prefHeight = scrollPane.prefHeight(prefWidth);
        scrollPane.resize(prefWidth, prefHeight);
                 
        // Placed relative to the owner node, using the current auto-fix and vertical-offset
        // values.
        Point2D position = PopupPositioner.computePosition(ownerNode, scrollPane, isAutoFix(), getVerticalOffset());
        scrollPane.relocate(position.getX(), position.getY());
        
        if (needsReset) {
            needsReset = false;
            // The scroll pane turns fully transparent before the content reset. This class never
            // sets its opacity back.
            scrollPane.setOpacity(0);
            popupContent.reset();
        }
    }
}
