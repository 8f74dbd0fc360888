package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.animation.ShrinkExpandAnimation;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.util.function.Function;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.util.Duration;

/**
 * A FloatingActionButton is a Layer that is used to show a round button whose
 * text is, by default, the material design ADD symbol.
 *
 * <p>Usage Example:</p>
 *
 * <blockquote><pre>
 * FloatingActionButton signOutFAB = new FloatingActionButton(MaterialDesignIcon.SIGN_IN.text, e -&gt; System.out.println("Show Views and Drawer"));
 * signOutFAB.show();
 * </pre></blockquote>
 */
public class FloatingActionButton extends Layer {

    /**
     * Top left position of the FloatingActionButton
     */
    public static final Function<FloatingActionButton, Point2D> TOP_LEFT = button -> {
        // Every position function also resizes the button to its preferred size as a side effect.
        // 24 is the margin from the layer's edges.
        Button actionButton = button.actionButton;
        double prefWidth = actionButton.prefWidth(-1);
        resizeButton(button, prefWidth, actionButton.prefHeight(prefWidth));
        return new Point2D(24, 24);
    };
    
    /**
     * Top right position of the FloatingActionButton
     */
    public static final Function<FloatingActionButton, Point2D> TOP_RIGHT = button -> {
        double width = button.getWidth();
        Button actionButton = button.actionButton;
        double prefWidth = actionButton.prefWidth(-1);
        resizeButton(button, prefWidth, actionButton.prefHeight(prefWidth));
        return new Point2D(width - prefWidth - 24, 24);
    };

    /**
     * Bottom left position of the FloatingActionButton
     */
    public static final Function<FloatingActionButton, Point2D> BOTTOM_LEFT = button -> {
        double height = button.getHeight();
        Button actionButton = button.actionButton;
        double prefWidth = actionButton.prefWidth(-1);
        double prefHeight = actionButton.prefHeight(prefWidth);
        resizeButton(button, prefWidth, prefHeight);
        return new Point2D(24, height - prefHeight - 24);
    };

    /**
     * Bottom center position of the FloatingActionButton
     */
    public static final Function<FloatingActionButton, Point2D> BOTTOM_CENTER = button -> {
        double width = button.getWidth();
        double height = button.getHeight();
        Button actionButton = button.actionButton;
        double prefWidth = actionButton.prefWidth(-1);
        double prefHeight = actionButton.prefHeight(prefWidth);
        resizeButton(button, prefWidth, prefHeight);
        // Centred horizontally. For a 400 wide layer and a 56 wide button, x = 200 - 28 = 172.
        return new Point2D(width / 2 - prefWidth / 2, height - prefHeight - 24);
    };

    /**
     * Bottom right position of the FloatingActionButton
     */
    public static final Function<FloatingActionButton, Point2D> BOTTOM_RIGHT = button -> {
        double width = button.getWidth();
        double height = button.getHeight();
        Button actionButton = button.actionButton;
        double prefWidth = actionButton.prefWidth(-1);
        double prefHeight = actionButton.prefHeight(prefWidth);
        resizeButton(button, prefWidth, prefHeight);
        // For a 400 by 700 layer and a 56 by 56 button: x = 400 - 56 - 24 = 320, y = 700 - 56 - 24
        // = 620.
        return new Point2D(width - prefWidth - 24, height - prefHeight - 24);
    };
    
    final Button actionButton;
    private Function<FloatingActionButton, Point2D> position;
    
    /**
     * Set when the position function is replaced. The next layout animates the move instead of
     * jumping.
     */
    private boolean relocating = false;
    Animation animation = null;
    /**
     * True while a shrink or expand animation runs. layoutChildren and resizeButton skip their
     * work until it ends, so the animation is not overridden.
     */
    boolean animating = false;

    /**
     * Creates a new FloatingActionButton with the default ADD symbol as text and without action
     */
    public FloatingActionButton() {
        // Non-null by default, so any later non-null handler leads to an animated relocation.
        position = BOTTOM_RIGHT;

        actionButton = new Button();
        actionButton.getStyleClass().addAll("round", "action", "icon-text", "fab");
        getChildren().add(actionButton);
        // The glass pane hides auto-hiding layers on any press outside them: the button would
        // vanish whenever the view below it is touched.
        setAutoHide(false);

        // shrink or expand the button whenever its visibility has to follow the showing state
        showingProperty().addListener(observable -> {
            boolean showing = isShowing();
            // Animates when the button's visibility disagrees with the showing state, or when a
            // shrink still runs: the button is visible then, but would be hidden at its end.
            // Repeated updates with the same value do nothing.
            if (showing && (!actionButton.isVisible() || animating) || !showing && actionButton.isVisible()) {
                if (animation != null) {
                    // Stops any animation still running. A stopped animation never fires its
                    // onFinished handler.
                    animation.stop();
                }
                animating = true;
                if (showing) {
                    // Visible before expanding, so the expansion can be seen. When hiding, it
                    // stays visible until the shrink ends.
                    actionButton.setVisible(showing);
                }
                animation = new ShrinkExpandAnimation(actionButton, showing);
                animation.setOnFinished(event -> {
                    actionButton.setVisible(showing);
                    animating = false;
                });
                animation.playFromStart();
            }
        });
        // The button's onAction is bound. Set the handler through this layer, because setting a
        // bound property throws.
        actionButton.onActionProperty().bind(onActionProperty());
        actionButton.setText(getText());
        actionButton.textProperty().bind(textProperty());
    }

    /**
     * Creates a new FloatingActionButton
     * @param text The text of the FloatingActionButton
     * @param onAction The Action of the FloatingActionButton
     */
    public FloatingActionButton(final String text, final EventHandler<ActionEvent> onAction) {
        this();
        // Null or empty text keeps the default ADD symbol. A null handler keeps the action unset.
        if (text != null && !text.isEmpty()) {
            setText(text);
        }
        if (onAction != null) {
            setOnAction(onAction);
        }
    }

    /**
     * Text appearing in the FloatingActionButton
     * @return The text property
     */
    public final StringProperty textProperty() { 
        return text; 
    }
    /**
     * Get the current text
     * @return A String containing the current text of the FloatingActionButton
     */
    public final String getText() {
        return textProperty().get();
    }
    /**
     * Set the text of the FloatingActionButton
     * @param text The String containing the text of the FloatingActionButton
     */
    public final void setText(final String text) {
        this.textProperty().set(text);
    }
    private StringProperty text = new SimpleStringProperty(this, "text", MaterialDesignIcon.ADD.text);

    /**
     * The onAction handler
     * @return The OnAction handler
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() { 
        return onAction; 
    }
    /**
     * Get the current onAction EventHandler
     * @return The current onAction EventHandler
     */
    public final EventHandler<ActionEvent> getOnAction() {
        return onActionProperty().get();
    }
    /**
     * Set the onAction EventHandler
     * @param onAction The onAction EventHandler
     */
    public final void setOnAction(EventHandler<ActionEvent> onAction) {
        this.onActionProperty().set(onAction);
    }
    private ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

    /**
     * Set the Handler responsible for modifying and positionning the FloatingActionButton
     * @param newPosition The FloatingActionButtonHandler
     */
    public final void setFloatingActionButtonHandler(Function<FloatingActionButton, Point2D> newPosition) {
        // button is being positioned already for the first time: animate the moving to the new position
        if (position != null && newPosition != null) {
            // A move is animated only when one position function replaces another. Passing null
            // just stops positioning.
            relocating = true;
        }
        position = newPosition;
        // trigger layoutChildren
        requestLayout();
    }
    
    @Override
    public void layoutChildren() {
        // Layout is skipped entirely while the button shrinks or expands.
        if (!animating) {
            if (position != null) {
                Point2D target = position.apply(this);
                if (relocating) {
                    relocating = false;
                    // Start and delta are captured when the transition is created. For example, a
                    // start of x 320 and a target of 24 gives delta -296, so halfway through the
                    // button sits at x 172.
                    animation = new Transition() {
                        private double startX = FloatingActionButton.this.actionButton.getLayoutX();
                        private double deltaX = target.getX() - startX;
                        private double startY = FloatingActionButton.this.actionButton.getLayoutY();
                        private double deltaY = target.getY() - startY;
                        {
                            setCycleDuration(Duration.millis(250));
                            setCycleCount(1);
                        }
                        @Override protected void interpolate(double frac) {
                            FloatingActionButton.this.actionButton.setLayoutX(startX + frac * deltaX);
                            FloatingActionButton.this.actionButton.setLayoutY(startY + frac * deltaY);
                        }
                    };
                    animation.playFromStart();
                } else if (animation == null || animation.getStatus() == Animation.Status.STOPPED) {
                    actionButton.relocate(target.getX(), target.getY());
                }
            }
        }
    }
    
    /**
     * The resize is skipped during a shrink or expand.
     */
    static void resizeButton(FloatingActionButton button, double width, double height) {
        if (! button.animating) {
            button.actionButton.resize(width, height);
        }
    }
}
