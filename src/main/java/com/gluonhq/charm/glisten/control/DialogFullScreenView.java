/*
 * A View that shows dialog content full screen. The content becomes the app bar's title, a clear
 * icon becomes the nav icon, and a caller-filled list of buttons becomes the action items. The
 * close handler is set on that icon's mouse press.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

final class DialogFullScreenView extends View {

    private final Region closeButton = MaterialDesignIcon.CLEAR.button();
    private Node content;
    private final ObservableList<ButtonBase> actionButtons = FXCollections.observableArrayList();

    public DialogFullScreenView(final String name) {
        super(name);
        getStyleClass().add("dialog-fullscreen");
        closeButton.getStyleClass().add("close-button");
        // Each time this view is hidden, the shared handler strips the dialog-fullscreen style
        // class that updateAppBar added to the app bar.
        addEventHandler(LifecycleEvent.HIDDEN, FullScreenHiddenHandler.getInstance());
    }

    @Override
    protected final void updateAppBar(AppBar appBar) {
        appBar.getStyleClass().add("dialog-fullscreen");
        appBar.setNavIcon(closeButton);
        appBar.setTitle(content);
        // setAll copies the buttons present now; later edits to actionButtons show only when
        // updateAppBar runs again.
        appBar.getActionItems().setAll(actionButtons);
    }

    public final ObservableList<ButtonBase> getActionButtons() {
        return actionButtons;
    }

    public final void setContent(Node content) {
        this.content = content;
    }

    public final void setCloseHandler(EventHandler<MouseEvent> eventHandler) {
        closeButton.setOnMousePressed(eventHandler);
    }
}
