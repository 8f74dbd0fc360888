/*
 * Puts a standard JavaFX text field inside the glisten TextField and keeps its text and prompt in
 * step with the outer control. It can add a "length/max" counter and a label that shrinks and
 * floats above the field. rebuildChildren throws away and recreates all children, both at
 * construction and whenever the max length or float text changes. layoutChildren and
 * computePrefHeight read whether counterLabel and floatLabel are null, as left by the last
 * rebuild, to decide how much space to reserve. floatTimeline holds the float animation that is
 * currently running, if any.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.TextField;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.util.Duration;

@SuppressWarnings("restriction")
public class FloatingTextFieldSkin extends SkinBase<TextField> {

    /**
     * Turned on for the control while the text is longer than a positive max length.
     */
    static final PseudoClass OVERFLOW_PSEUDO_CLASS  = PseudoClass.getPseudoClass("overflow");
    
    public static final Duration FLOAT_ANIMATION_DURATION = Duration.seconds(0.23);
    final TextField textField;
    protected javafx.scene.control.TextField innerTextField;
    private Label counterLabel;
    Label floatLabel;
    /**
     * Animation currently moving the float label up, or null; losing focus stops it and clears it.
     */
    Timeline floatTimeline;

    /**
     * Creates a new skin for the given text field and builds its child nodes.
     *
     * @param textField The text field to which this skin should attach.
     */
    public FloatingTextFieldSkin(final TextField textField) {
        super(textField);
        this.textField = textField;
        // The outer control takes no keyboard focus, so traversal reaches the inner field, which
        // stays focus traversable by default.
        this.textField.setFocusTraversable(false);

        rebuildChildren();

        // The counter exists only for a positive max length and the float label only for non-empty
        // float text, so changing either property rebuilds the children.
        textField.maxLengthProperty().addListener(o -> rebuildChildren());
        textField.floatTextProperty().addListener(o -> rebuildChildren());
    }

    @Override protected void layoutChildren(double x, double y, double w, double h) {
        // The inner field is placed at x 0 and spans the insets as well, so it covers the
        // control's whole width.
        double width = w + snappedLeftInset() + snappedRightInset();
        
        double counterLabelWidth = counterLabel == null? 0 : counterLabel.prefWidth(-1);
        double counterLabelHeight = counterLabel == null? 0 : counterLabel.prefHeight(-1);

        // A float label pushes the field 10 px down, the same 10 px that computePrefHeight adds.
        y = floatLabel == null? snapPosition(y) : snapPosition(y) + 10;
        
        double textFieldHeight = (innerTextField.prefHeight(w));
        innerTextField.resizeRelocate(0, y, width, textFieldHeight);
        
        if (counterLabel != null) {
            // Right-aligns the counter 5 px below the field; for example w 200, counter width 40
            // and right inset 8 give x 168.
            double clx = (w - counterLabelWidth) + snappedRightInset();
            double cly = y + textFieldHeight + 5;
            counterLabel.resizeRelocate(clx, cly, width, counterLabelHeight);
        }
        
        if (floatLabel != null) {
            double flx = 5;
            // Places the label inside the field's height; for example a field height of 40 gives y
            // 16.
            double fly = (textFieldHeight / 2.5);
            floatLabel.resizeRelocate(flx, fly, floatLabel.prefWidth(-1), floatLabel.prefHeight(-1));
        }
    }

    
    @Override protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Height is the insets plus the inner field, 10 px when a float label exists, and the
        // counter's preferred height when a counter exists.
        double floatHeight = floatLabel == null? 0 : 10;
        double counterHeight = counterLabel == null? 0 : counterLabel.prefHeight(-1);
        
        return topInset 
                + floatHeight 
                + innerTextField.prefHeight(width) 
                + counterHeight 
                + bottomInset;
    }

    final void rebuildChildren() {
        // Starts from an empty child list, and first detaches the old inner field so it no longer
        // follows the control's text and prompt.
        getChildren().clear();

        if (innerTextField != null) {
            if (innerTextField.promptTextProperty().isBound()) {
                innerTextField.promptTextProperty().unbind();
            }
            // isBound() is false for a bidirectional binding, so this unbinds without asking.
            innerTextField.textProperty().unbindBidirectional(textField.textProperty());
        }
        
        // The new field starts with the current text; after that the bidirectional binding keeps
        // both texts equal.
        innerTextField = new javafx.scene.control.TextField(textField.getText());
        innerTextField.promptTextProperty().bind(textField.promptTextProperty());
        innerTextField.textProperty().bindBidirectional(textField.textProperty());

        // For example, with a max length of 10 a length of 11 sets the pseudo-class and 10 clears
        // it; with a max length of 0 or less it is always cleared.
        ChangeListener<Number> listener = (o, ov, nv) -> {
            // for overflow validity pseudoclass, max length needs be greater than 0.
            // else these aren't imposed.
            textField.pseudoClassStateChanged(OVERFLOW_PSEUDO_CLASS,
                    textField.getMaxLength() > 0 && nv.intValue() > textField.getMaxLength());
        };
        innerTextField.lengthProperty().addListener(listener);
        // The length of a text set before this field existed counts as well.
        listener.changed(innerTextField.lengthProperty(), null, innerTextField.getLength());
        getChildren().add(innerTextField);

        // The counter text is bound to something like "3/10" and follows both the length and the
        // max length; the old counter's binding is released first.
        if (textField.getMaxLength() > 0) {
            if (counterLabel != null) {
                if (counterLabel.textProperty().isBound()) {
                    counterLabel.textProperty().unbind();
                }
            }
            counterLabel = new Label();
            counterLabel.setFocusTraversable(false);
            counterLabel.getStyleClass().setAll("counter");
            counterLabel.textProperty().bind(innerTextField.lengthProperty().asString().concat("/").concat(textField.maxLengthProperty()));
            getChildren().add(counterLabel);
        } else {
            // Without a counter, layout and preferred height leave no room for one.
            counterLabel = null;
        }

        // Clearing the control's prompt also blanks the inner field's prompt through the binding,
        // so the prompt does not overlap the label.
        if (!textField.getFloatText().isEmpty()) {
            floatLabel = new Label(textField.getFloatText());
            floatLabel.getStyleClass().setAll("float");
            floatLabel.setFocusTraversable(false);
            floatLabel.setMouseTransparent(true);
            floatLabel.fontProperty().bind(innerTextField.fontProperty());
            textField.setPromptText("");

            // Runs only while the text is empty. Gaining focus animates the label to scale 0.65
            // and moves it up by 7 plus prefHeight/2.5 (23 for a height of 40) and left by the
            // text length times 1.56. Losing focus snaps it back.
            innerTextField.focusedProperty().addListener((o, ov, nv) -> {
                if (innerTextField.getText().isEmpty()) {
                    if (nv) {
                        final Label label = floatLabel;
                        floatTimeline = new Timeline(
                                new KeyFrame(Duration.ZERO, 
                                new KeyValue(label.translateYProperty(), 0),
                                new KeyValue(label.translateXProperty(), 0),
                                new KeyValue(label.scaleXProperty(), 1),
                                new KeyValue(label.scaleYProperty(), 1)),
                                new KeyFrame(FLOAT_ANIMATION_DURATION, 
                                new KeyValue(label.translateYProperty(), -(7 + (innerTextField.prefHeight(-1) / 2.5))), 
                                new KeyValue(label.translateXProperty(), -(label.getText().length() * 0.65 * 2.4)),
                                new KeyValue(label.scaleXProperty(), 0.65),
                                new KeyValue(label.scaleYProperty(), 0.65)));
                        floatTimeline.play();
                    } else {
                        if (floatTimeline != null) {
                            floatTimeline.stop();
                            floatTimeline = null;
                        }
                        floatLabel.setScaleX(1.0);
                        floatLabel.setScaleY(1.0);
                        floatLabel.setTranslateX(0);
                        floatLabel.setTranslateY(0);
                    }
                }
            });
            
            
            // When the field has text, the label is put straight into its floated position without
            // animation, for example when the text was set before the skin was built.
            innerTextField.heightProperty().addListener((o, ov, nv) -> { 
                if (!innerTextField.getText().isEmpty()) {
                    final Label label = floatLabel;
                    label.setTranslateX(-(label.getText().length() * 0.65 * 2.4));
                    label.setTranslateY(-(7 + (innerTextField.prefHeight(-1) / 2.5)));
                    label.setScaleX(0.65);
                    label.setScaleY(0.65);
                }
            });
            getChildren().add(floatLabel);
        } else {
            // Without a float label, the inner field is neither moved down nor made taller.
            floatLabel = null;
        }
    }


}
