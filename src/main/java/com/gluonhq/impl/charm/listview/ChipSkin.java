/*
 * Skin for a Chip that lays out an optional avatar image, the text label and an optional delete
 * cross in one row, from left to right. Children are added here according to the graphic and
 * deletable state at construction. Later, DeletableChangeListener and GraphicChangeListener add or
 * remove the cross container and the avatar through the package-visible fields. The min, pref and
 * max sizes are all equal, so the chip takes exactly its computed width and height.
 */
package com.gluonhq.impl.charm.listview;

import static javafx.scene.layout.Region.USE_COMPUTED_SIZE;

import com.gluonhq.charm.glisten.control.Avatar;
import com.gluonhq.charm.glisten.control.Chip;

import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;

public class ChipSkin extends SkinBase<Chip> {

	/**
	 * Package-visible so that DeletableChangeListener can add or remove it. It wraps crossLabel so
	 * the cross can be styled separately.
	 */
	final StackPane crossContainer;
	private final Label crossLabel = new Label();
	private final Label textLabel = new Label();
	/**
	 * Package-visible so that GraphicChangeListener can swap its image and add or remove it from
	 * the children.
	 */
	Avatar avatar;
	
	public ChipSkin(Chip chip) {
		super(chip);
		avatar = new Avatar();
		crossContainer = new StackPane();
		
		// Bound rather than copied, so text changes on the chip reach the label without a
		// listener.
		textLabel.textProperty().bind(chip.textProperty());

		crossContainer.getChildren().add(crossLabel);
		
		// The order of these adds sets the child order: avatar, text, cross. Later re-adds append
		// to the end of the list, but layoutChildren still places each child by coordinates.
		if (chip.getGraphic() != null) {
			avatar.setImage(chip.getGraphic());
			getChildren().add(avatar);
		}
		
		getChildren().add(textLabel);
		
		if (chip.isDeletable()) {
			getChildren().add(crossContainer);
		}

		crossContainer.getStyleClass().add("cross-container");
		crossLabel.getStyleClass().add("cross");

		// The delete action fires on mouse press, not on release or click.
		crossLabel.setOnMousePressed(DeleteClickHandler.create(this, chip));

		// These listeners keep the children in step with later changes of the two properties.
		chip.deletableProperty().addListener(DeletableChangeListener.create(this));
		chip.graphicProperty().addListener(GraphicChangeListener.create(this));
	}

	/**
	 * The avatar goes at the top-left of the content area. The text and the cross each follow at
	 * the running rightX and are centred vertically.
	 */
	@Override protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
		final Chip control = getSkinnable();
		
		double rightX = contentX;
		if (control.getGraphic() != null) {
			avatar.setLayoutX(contentX);
			avatar.setLayoutY(contentY);
			// For example, contentX 8 with an avatar of pref width 32 starts the text at x 40.
			rightX = contentX + snapPosition(avatar.prefWidth(USE_COMPUTED_SIZE));
		}
		
		textLabel.setLayoutX(rightX);
		// For example, contentY 4, contentHeight 32 and a label height of 16 give layoutY 4 + 16 -
		// 8 = 12.
		textLabel.setLayoutY(snapPosition(
				contentY + contentHeight / 2.0 - textLabel.prefHeight(USE_COMPUTED_SIZE) / 2.0));
		textLabel.resize(snapSize(textLabel.prefWidth(USE_COMPUTED_SIZE)),
				snapSize(textLabel.prefHeight(USE_COMPUTED_SIZE)));
		
		rightX += snapPosition(textLabel.prefWidth(USE_COMPUTED_SIZE));
		
		// This matches whether crossContainer is a child, because DeletableChangeListener adds or
		// removes it on every change of this property.
		if (control.isDeletable()) {
			crossContainer.setLayoutX(rightX);
			crossContainer.setLayoutY(
				snapPosition(contentY + contentHeight / 2.0 - crossContainer.prefHeight(USE_COMPUTED_SIZE) / 2.0));
			crossLabel.resize(snapSize(crossLabel.prefWidth(USE_COMPUTED_SIZE)),
					snapSize(crossLabel.prefHeight(USE_COMPUTED_SIZE)));
			
			crossContainer.resize(snapSize(crossContainer.prefWidth(USE_COMPUTED_SIZE)),
					snapSize(crossContainer.prefHeight(USE_COMPUTED_SIZE)));
		}
	}

	/**
	 * Min and max both return the pref size, so a parent can neither stretch nor squeeze the chip.
	 */
	@Override protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		final Chip control = getSkinnable();
		// Width is the sum of the visible parts plus the side insets. For example, with insets of
		// 4 each, text 50, a cross of 20 and no graphic, the second branch gives 78.
		if (!control.isDeletable() && control.getGraphic() == null) {
			return leftInset + textLabel.prefWidth(USE_COMPUTED_SIZE) + rightInset;
		} else if (control.isDeletable() && control.getGraphic() == null)  {
			return leftInset + textLabel.prefWidth(USE_COMPUTED_SIZE) + crossContainer.prefWidth(USE_COMPUTED_SIZE) + rightInset;
		} else {
			// The cross counts only while it is shown.
			return leftInset + avatar.prefWidth(USE_COMPUTED_SIZE) + textLabel.prefWidth(USE_COMPUTED_SIZE)
					+ (control.isDeletable() ? crossContainer.prefWidth(USE_COMPUTED_SIZE) : 0) + rightInset;
		}
	}

	/**
	 * Height is the tallest visible part plus the top and bottom insets, and the text always
	 * counts. For example, text 16, avatar 32 and cross 20 give 32 plus the insets.
	 */
	@Override protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		final Chip control = getSkinnable();
		double prefHeight = textLabel.prefHeight(USE_COMPUTED_SIZE);
		if (control.isDeletable() && control.getGraphic() == null) {
			prefHeight = Math.max(crossContainer.prefHeight(USE_COMPUTED_SIZE), prefHeight);
		} else if (control.isDeletable() && control.getGraphic() != null) {
			prefHeight = Math.max(crossContainer.prefHeight(USE_COMPUTED_SIZE), prefHeight);
			prefHeight = Math.max(avatar.prefHeight(USE_COMPUTED_SIZE), prefHeight);
		} else if (control.getGraphic() != null) {
			prefHeight = Math.max(avatar.prefHeight(USE_COMPUTED_SIZE), prefHeight);
		}
		return topInset + prefHeight + bottomInset;
	}

	@Override protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}
	
	/**
	 * Returns SkinBase's class-level list and adds no CSS properties of its own.
	 */
	@Override public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
		return getClassCssMetaData();
	}
}
