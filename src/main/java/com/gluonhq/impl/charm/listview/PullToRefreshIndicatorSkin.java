/*
 * Draws the pull-to-refresh indicator: a white background circle, with a group on top holding a
 * transparent hit circle, an arrow-shaped Path and a ProgressIndicator. Each change of the
 * control's progress rebuilds the path's elements into a thick band that grows and turns with the
 * pull, and an arrow head is added once the band is long enough. When the state becomes
 * REFRESHING, the arc and hit circle are hidden and the progress indicator is shown; any other
 * state reverses this. Radius changes resize every circle and the indicator. The styleable color,
 * settable through -fx-color, paints the arc and is passed to the indicator as an inline style.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.ProgressIndicator;
import com.gluonhq.impl.charm.ui.control.PullToRefreshControl;
import javafx.css.converter.PaintConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.scene.Group;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class PullToRefreshIndicatorSkin extends SkinBase<PullToRefreshControl> {

    /**
     * The color for the arrow and the progress indicator.
     */
    StyleableObjectProperty<Paint> color
            = new SimpleStyleableObjectProperty<>(
                    COLOR_CSS_META_DATA,
                    this,
                    "color",
                    Paint.valueOf("#3C87EE"));

    ProgressIndicator progressIndicator;
    Circle backgroundCircle;
    Path arc;

    private final Group indicatorGroup;

    /**
     * The background circle and the hit circle are this many pixels larger in radius than the
     * indicator.
     */
    public static final int PADDING = 10;
    public static final int ANGLE_OFFSET = 60;

    /**
     * Arc start in degrees. Progress below 1 replaces it; progress at or above 1 keeps the last
     * value, so only the sweep moves.
     */
    double startAngle = 300;
    /**
     * Copy of the control's radius that the path geometry reads.
     */
    double radius = 0;
    double sweepAngle = 0;

    public PullToRefreshIndicatorSkin(PullToRefreshControl control) {
        super(control);
        final double initialRadius = control.getRadius();
        this.radius = initialRadius;

        backgroundCircle = new Circle(initialRadius + PADDING, Color.WHITE);
        backgroundCircle.getStyleClass().setAll("circle");

        progressIndicator = new ProgressIndicator();
        progressIndicator.setRadius(initialRadius);
        progressIndicator.setManaged(false);
        // Stays unmanaged and hidden until the state becomes REFRESHING.
        progressIndicator.setVisible(false);

        arc = new Path();
        arc.setStroke(color.get());
        arc.setFill(color.get());
 
        // The transparent fill still takes mouse hits and fixes the group's bounds to the full
        // circle, which layoutChildren uses to center the group.
        final Circle circleForMouseEvents = new Circle(initialRadius + PADDING, Color.TRANSPARENT);
        control.radiusProperty().addListener(obs -> {
            double newRadius = control.getRadius();
            radius = newRadius;
            progressIndicator.setRadius(newRadius);
            backgroundCircle.setRadius(newRadius + PADDING);
            circleForMouseEvents.setRadius(newRadius + PADDING);
            // All sizes depend on the radius, so the control is laid out again.
            control.requestLayout();

        });

        color.addListener((obs, ov, nv) -> {
            if (nv != null) {
                arc.setStroke(nv);
                arc.setFill(nv);
                // A color's hash code is its RRGGBBAA value, passed on as an eight-digit hex color.
                progressIndicator.setStyle(String.format("-fx-color: #%08x;", this.color.get().hashCode()));
            }
        });
        
        indicatorGroup = new Group(circleForMouseEvents, arc, progressIndicator);

        getChildren().addAll(backgroundCircle, indicatorGroup);

        // Worked example: progress 0.5 gives startAngle -160 and sweep -30. degrees is then 160,
        // past the head threshold of 115, so the arrow head is drawn. Progress 0.2 gives degrees
        // 64 and a plain band. Progress 1 gives opacity 1 and sweep -50.
        control.progressProperty().addListener((obs, ov, nv) -> {
            double progress = nv.doubleValue();
            if (progress < 1) {
                arc.setOpacity(0.2);
                startAngle = -(progress * (ANGLE_OFFSET * 5d + 20));
                sweepAngle = -progress * ANGLE_OFFSET;
            } else {
                arc.setOpacity(1);
                sweepAngle = -progress * (ANGLE_OFFSET * 5d / 6d);
            }

            final double degrees = Math.abs(startAngle);
            // Both the head's rotation and its opening angle stop growing at 30 degrees.
            final double rotation = degrees > (ANGLE_OFFSET / 2d) ? ANGLE_OFFSET / 2d : degrees;
            final double degreesStart = degrees > (ANGLE_OFFSET / 2d) ? (ANGLE_OFFSET / 2d) : degrees;
            final double tangentAngle = Math.tan(Math.toRadians(rotation));
            final double angleRadians = Math.toRadians(degreesStart);

            // Band thickness rises linearly up to radius/6 by 30 degrees; for example radius 12 at
            // 15 degrees gives 1.
            double finalHeight = degrees > (ANGLE_OFFSET / 2d) ? radius / 6d : (radius / 6d) * degrees / (ANGLE_OFFSET / 2d);
            // The band lies between radius minus half the thickness and radius plus half; it runs
            // from sweepAngle to startAngle + sweepAngle + rotation.
            double xInitial = (radius - finalHeight / 2d) * Math.cos(Math.toRadians(sweepAngle));
            double yInitial = -(radius - finalHeight / 2d) * Math.sin(Math.toRadians(sweepAngle));
            double beforeLastAngleXFirst = (radius - finalHeight / 2d) * Math.cos(Math.toRadians(startAngle + sweepAngle + rotation));
            double beforeLastAngleYFirst = -(radius - finalHeight / 2d) * Math.sin(Math.toRadians(startAngle + sweepAngle + rotation));
            // Arrow-head corners are scaled radially by 1 ∓ angleRadians·tan(rotation), so the
            // head is wider than the band.
            double beforeLastAngleXSecond = radius * Math.cos(Math.toRadians(startAngle + sweepAngle + rotation)) * (1d - angleRadians * tangentAngle);
            double beforeLastAngleYSecond = -radius * Math.sin(Math.toRadians(startAngle + sweepAngle + rotation)) * (1d - angleRadians * tangentAngle);
            double lastAngleXFirst = beforeLastAngleXSecond + 2d * radius * angleRadians * tangentAngle * Math.cos(Math.toRadians(ANGLE_OFFSET - (startAngle + sweepAngle) - rotation));
            double lastAngleYFirst = beforeLastAngleYSecond + 2d * radius * angleRadians * tangentAngle * Math.sin(Math.toRadians(ANGLE_OFFSET - (startAngle + sweepAngle) - rotation));
            double lastAngleXSecond = radius * Math.cos(Math.toRadians(startAngle + sweepAngle + rotation)) * (1d + angleRadians * tangentAngle);
            double lastAngleYSecond = -radius * Math.sin(Math.toRadians(startAngle + sweepAngle + rotation)) * (1d + angleRadians * tangentAngle);
            double lastAngleX = (radius + finalHeight / 2d) * Math.cos(Math.toRadians(startAngle + sweepAngle + rotation));
            double lastAngleY = -(radius + finalHeight / 2d) * Math.sin(Math.toRadians(startAngle + sweepAngle + rotation));
            double finalAngleX = (radius + finalHeight / 2d) * Math.cos(Math.toRadians(sweepAngle));
            double finalAngleY = -(radius + finalHeight / 2d) * Math.sin(Math.toRadians(sweepAngle));
            // First arc goes along the inner radius with the sweep flag set; the second comes back
            // along the outer radius the other way. Both use the large-arc flag once degrees
            // exceeds 210.
            final ArcTo arcTo = new ArcTo();
            arcTo.setX(beforeLastAngleXFirst);
            arcTo.setY(beforeLastAngleYFirst);
            arcTo.setRadiusX(radius - finalHeight / 2d);
            arcTo.setRadiusY(radius - finalHeight / 2d);
            arcTo.setSweepFlag(true);
            arcTo.setLargeArcFlag(degrees > 180 + ANGLE_OFFSET / 2d);
            final ArcTo arcTo2 = new ArcTo();
            arcTo2.setX(finalAngleX);
            arcTo2.setY(finalAngleY);
            arcTo2.setRadiusX(radius + finalHeight / 2d);
            arcTo2.setRadiusY(radius + finalHeight / 2d);
            arcTo2.setSweepFlag(false);
            arcTo2.setLargeArcFlag(degrees > 180 + ANGLE_OFFSET / 2d);
            // the arrow head is only drawn once the arc is long enough
            if (degrees < 180 - ANGLE_OFFSET / 2d - 35) {
                arc.getElements().setAll(
                        new MoveTo(xInitial, yInitial),
                        arcTo,
                        new LineTo(lastAngleX, lastAngleY),
                        arcTo2,
                        new ClosePath());
            } else {
                // The head replaces the single line across the band end with four line segments
                // forming a triangle.
                arc.getElements().setAll(
                        new MoveTo(xInitial, yInitial),
                        arcTo,
                        new LineTo(beforeLastAngleXSecond, beforeLastAngleYSecond),
                        new LineTo(lastAngleXFirst, lastAngleYFirst),
                        new LineTo(lastAngleXSecond, lastAngleYSecond),
                        new LineTo(lastAngleX, lastAngleY),
                        arcTo2,
                        new ClosePath());
            }
        });

        control.stateProperty().addListener((obs, ov, nv) -> {
            if (nv == PullToRefreshControl.RefreshState.REFRESHING) {
                arc.setManaged(false);
                arc.setVisible(false);
                circleForMouseEvents.setManaged(false);
                circleForMouseEvents.setVisible(false);
                
                // While REFRESHING, the progress indicator takes the place of the arrow.
                progressIndicator.setManaged(true);
                progressIndicator.setVisible(true);
            } else {
                arc.setManaged(true);
                arc.setVisible(true);
                circleForMouseEvents.setManaged(true);
                circleForMouseEvents.setVisible(true);

                progressIndicator.setManaged(false);
                progressIndicator.setVisible(false);
            }
        });

        // The indicator shows the pull progress, not the control's progress value used for the
        // arc.
        progressIndicator.progressProperty().bind(control.pullProgressProperty());
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // Centers the background circle in the content area and centers the group using its local
        // bounds.
        double centerX = snapSize(x + (w / 2));
        double centerY = snapSize(y + (h / 2));

        backgroundCircle.setCenterX(centerX);
        backgroundCircle.setCenterY(centerY);

        double ox = snapSize(centerX - indicatorGroup.getBoundsInLocal().getWidth() / 2);
        double oy = snapSize(centerY - indicatorGroup.getBoundsInLocal().getHeight() / 2);
        if (getSkinnable().getState() == PullToRefreshControl.RefreshState.REFRESHING) {
            // Shifted 1 px while REFRESHING.
            indicatorGroup.relocate(ox + 1, oy + 1);
        } else {
            indicatorGroup.relocate(ox, oy);
        }
    }

    /**
     * Assumes the control's skin is a PullToRefreshIndicatorSkin and returns that skin's color
     * property.
     */
    private static final CssMetaData<PullToRefreshControl, Paint> COLOR_CSS_META_DATA
            = new CssMetaData<PullToRefreshControl, Paint>("-fx-color", PaintConverter.getInstance(),
                    Paint.valueOf("#3C87EE")) {

        @Override
        public StyleableProperty<Paint> getStyleableProperty(PullToRefreshControl pullToRefreshControl) {
            final PullToRefreshIndicatorSkin skin = (PullToRefreshIndicatorSkin) pullToRefreshControl.getSkin();
            return skin.color;
        }

        @Override
        public boolean isSettable(PullToRefreshControl pullToRefreshControl) {
            final PullToRefreshIndicatorSkin skin = (PullToRefreshIndicatorSkin) pullToRefreshControl.getSkin();
            // CSS may set the color only while it is unbound.
            return skin.color == null || !skin.color.isBound();
        }

    };

    private static final List<CssMetaData<? extends Styleable, ?>> CSS_META_DATA_LIST;

    static {
        // Control's class metadata plus -fx-color, stored as an unmodifiable list.
        final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Control.getClassCssMetaData());
        styleables.add(COLOR_CSS_META_DATA);
        CSS_META_DATA_LIST = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getCssMetaDataList() {
        return CSS_META_DATA_LIST;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getCssMetaDataList();
    }

}
