/*
 * Wraps a content node in a layer on the application's glass pane and slides it in from, or out
 * to, one side of the display. show and hide set a dirty flag, and the next layoutChildren pass
 * consumes it: it sizes the content, sets the PositionTransition's targets and plays it. Other
 * passes only resize the content and keep right and bottom popups at their edge. An optional
 * listener ties the glass pane's background fade to the slide's progress.
 */
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.layout.MobileLayoutPane;
import com.gluonhq.impl.charm.animation.PositionTransition;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.input.SwipeEvent;

/**
 * A SidePopupView has a root node which is wrapped into this view and can be shown
 * at the side of the display.
 */
public class SidePopupView extends Layer {

    /**
     * Content node, added as a child by the constructor and kept invisible until a show pass makes
     * it visible.
     */
    Node root;

    private final ObjectProperty<Side> side = new SimpleObjectProperty<>(Side.LEFT);
    final GlassPane glassPane;
    /**
     * Set by show and hide; cleared by layoutChildren once it has started the slide for that
     * change.
     */
    private boolean layoutDirty = false;
    /**
     * When false, left and right popups start below the top node of a MobileLayoutPane glass root
     * and are shortened by its height.
     */
    private boolean fullHeight = true;

    /**
     * Moves this layer; layoutChildren sets its targets before each play.
     */
    protected final PositionTransition animation;


    /**
     * Constructs a new SidePopupView with a fade transition by default.
     * @param rootNode the content node.
     */
    public SidePopupView(Node rootNode) {
        // Defaults to the left side with the background fade on.
        this(rootNode, Side.LEFT, true);
    }


    /**
     * Constructs a new SidePopupView.
     * @param rootNode the content node.
     * @param side the side from which the popup will appear: {@link Side#LEFT}, {@link Side#RIGHT}, {@link Side#TOP}, {@link Side#BOTTOM}
     * @param fadeRequired true if this side popup requires a background fade.
     */
    public SidePopupView(Node rootNode, Side side, Boolean fadeRequired) {
        this.root = rootNode;
        this.root.setVisible(false);
        setSide(side);

        // Unboxing means a null fadeRequired throws NullPointerException.
        boolean fadeEnabled = fadeRequired;

        getChildren().add(rootNode);

        glassPane = MobileApplication.getInstance().getGlassPane();
        // Registers this layer on the application's glass pane, so a MobileApplication instance
        // must already exist.
        glassPane.getLayers().add(this);

        animation = new PositionTransition(GlassPane.DEFAULT_ANIMATION_DURATION, this);
        
        if (fadeEnabled) {
            animation.currentTimeProperty().addListener((obs) -> {
                // Slide progress as a fraction of the cycle: at 120 ms of a 300 ms cycle it is
                // 0.4, giving 0.4 of the default fade level while showing and 0.6 while hiding.
                double time = animation.getCurrentTime().toMillis() / animation.getCycleDuration().toMillis();
                double fade = isShowing() ? time : 1 - time;
                glassPane.setBackgroundFade(GlassPane.DEFAULT_BACKGROUND_FADE_LEVEL * fade);
            });
        }

        animation.setInterpolator(Interpolator.EASE_OUT);

        // A left swipe hides the popup whatever its side.
        setOnSwipeLeft((SwipeEvent e) -> {
            setShowing(false);
        });

        addEventHandler(MobileApplication.MobileEvent.BACK_BUTTON_PRESSED, e -> {
            // Consumed so the back press goes no further once the popup hides.
            hide();
            e.consume();
        });
    }

    /**
     * The window side on which the drawer will be presented. Default is {@link Side#LEFT}
     */
    public final ObjectProperty<Side> sideProperty() {
        return side;
    }

    public final void setSide(Side side) {
        this.side.set(side);
    }

    public final Side getSide() {
        return side.get();
    }

    /**
     * Shows this drawer with an animated effect.
     */
    @Override
    public void show() {
        // Flagged so the next layoutChildren pass sets up and plays the slide.
        layoutDirty = true;
        super.show();
    }

    /**
     * Hides this drawer with an animated effect.
     */
    @Override
    public void hide() {
        layoutDirty = true;
        super.hide();
    }

    @Override
    public void layoutChildren() {
        double topOffset = 0;

        if (! fullHeight) {
            Node glassRoot = glassPane.getRoot();
            if (glassRoot instanceof MobileLayoutPane) {
                MobileLayoutPane layout = (MobileLayoutPane)glassRoot;
                Node nodeTop = layout.getTop();
                if (nodeTop != null) {
                    topOffset = nodeTop.getLayoutBounds().getHeight();
                }
            }
        }

        double rootWidth = 0;
        double rootHeight = 0;
        // Top and bottom popups span the glass width at their preferred height; left and right
        // ones take the glass height less the offset at their preferred width, e.g. 800 less a 56
        // high top node gives 744.
        switch (getSide()) {
        case TOP:
        case BOTTOM:
            rootWidth = glassPane.getWidth();
            rootHeight = root.prefHeight(rootWidth);
            break;
        case LEFT:
        case RIGHT:
        default:
            rootHeight = glassPane.getHeight() - topOffset;
            rootWidth = root.prefWidth(rootHeight);
        }

        root.resize(rootWidth, rootHeight);

        // While no slide runs, right and bottom popups are pinned to their far edge so a resized
        // glass pane keeps them flush.
        if (! (animation.getStatus() == Animation.Status.RUNNING)) {
            switch (getSide()) {
            case LEFT:
            case TOP:
                break;
            case RIGHT:
                relocate(glassPane.getWidth() - rootWidth, 0);
                break;
            case BOTTOM:
                relocate(0, glassPane.getHeight() - rootHeight);
                break;
            }
        }


        // Without a pending show or hide, the pass ends after sizing.
        if (! layoutDirty) {
            return;
        }
        layoutDirty = false;

        final double rootY = topOffset;
        final double glassHeight = glassPane.getHeight();
        final double glassWidth = glassPane.getWidth();
        double slideWidth = 0;
        double slideHeight = 0;
        // Both targets reset so the axis a side does not slide along stays at 0.
        animation.setTargetY(0);
        animation.setTargetX(0);
        switch (getSide()) {
        case TOP:
        case BOTTOM:
            slideWidth = glassWidth;
            slideHeight = root.prefHeight(slideWidth);
            break;
        case LEFT:
        case RIGHT:
        default:
            slideHeight = glassHeight - rootY;
            slideWidth = root.prefWidth(slideHeight);
        }

        if (isShowing()) {
            // Drops the handler a prior hide may have left, so reopening mid-slide does not end
            // with the content hidden.
            animation.setOnFinished(null);
            root.setVisible(true);
            root.resize(slideWidth, slideHeight);
            // Places the layer just outside its side and targets its resting spot: for RIGHT with
            // a 400 wide glass and 250 wide content, it starts at x 400 and slides to 150.
            switch (getSide()) {
            case RIGHT:
                relocate(glassWidth, rootY);
                animation.setTargetX(glassWidth - slideWidth);
                break;
            case TOP:
                relocate(0, rootY - slideHeight);
                animation.setTargetY(0);
                break;
            case BOTTOM:
                relocate(0, glassHeight);
                animation.setTargetY(glassHeight - slideHeight);
                break;
            case LEFT:
            default:
                relocate(-slideWidth, rootY);
                animation.setTargetX(0);
                break;
            }
        } else {
            // The content stays drawn while sliding out and is hidden only when the slide
            // finishes.
            animation.setOnFinished(e -> root.setVisible(false));
            // Targets a spot outside the popup's side; a 250 wide LEFT popup ends at x -250.
            switch (getSide()) {
            case RIGHT:
                animation.setTargetX(glassWidth + slideWidth);
                break;
            case TOP:
                animation.setTargetY(-slideHeight);
                break;
            case BOTTOM:
                animation.setTargetY(glassHeight + slideHeight);
                break;
            case LEFT:
            default:
                animation.setTargetX(-slideWidth);
                break;
            }
        }
        animation.play();
    }

}
