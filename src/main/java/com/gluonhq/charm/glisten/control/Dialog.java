package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.MobileApplication;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * A modal dialog with a title, a content node (or text), an optional graphic and a row of buttons.
 * {@link #showAndWait()} blocks in a nested event loop until the dialog is hidden and returns the
 * result that a button set with {@link #setResult(Object)}.
 * <p>
 * Inside a MobileApplication the dialog shows in a {@link DialogLayer} on the glass pane, or, when
 * built full screen, as a {@link DialogFullScreenView} (the title in the app bar, the buttons as its
 * actions, the close icon as its nav icon). Without a MobileApplication it shows in a modal window.
 */
public class Dialog<T> {

    /** The dialog box: title, graphic and content, buttons. Subclasses add style classes to it. */
    protected final VBox rootNode = new VBox();

    private final boolean fullscreen;
    private final StackPane titlePane = new StackPane();
    private final HBox contentPane = new HBox();
    private final HBox buttonBar = new HBox();
    private final ObservableList<ButtonBase> buttons = FXCollections.observableArrayList();
    private final BooleanProperty autoHide = new SimpleBooleanProperty(this, "autoHide", true);
    private Node title;
    private Node content;
    private Node graphic;
    private T result;
    private boolean showing;
    private boolean waiting;
    // the host, created on the first show: a DialogLayer or a Stage
    private Object host;
    private DialogFullScreenView view;

    public Dialog() {
        this(false);
    }

    /**
     * @param fullscreen true to show the dialog as a full-screen view of the MobileApplication
     */
    public Dialog(boolean fullscreen) {
        this.fullscreen = fullscreen;
        rootNode.getStyleClass().add("dialog");
        titlePane.getStyleClass().add("dialog-title");
        contentPane.getStyleClass().add("dialog-content");
        buttonBar.getStyleClass().add("dialog-button-bar");
        VBox.setVgrow(contentPane, Priority.ALWAYS);
        if (fullscreen) {
            // the title and the buttons go into the app bar
            rootNode.getChildren().add(contentPane);
        } else {
            rootNode.getChildren().addAll(titlePane, contentPane, buttonBar);
            // Only the boxed layout shows the list live. A full-screen dialog instead copies the
            // buttons into the app bar at each show.
            Bindings.bindContent(buttonBar.getChildren(), buttons);
        }
    }

    public final void setTitle(Node title) {
        this.title = title;
        if (!fullscreen) {
            // A null title clears the pane, because a children list takes no null. In full screen
            // the title is only stored, and it reaches the app bar on the next show.
            titlePane.getChildren().setAll(title == null ? new Node[0] : new Node[] {title});
        }
    }

    public final void setContent(Node content) {
        this.content = content;
        updateContent();
    }

    /** Shows the text in a wrapping label as the content. */
    public final void setContentText(String text) {
        Label label = new Label(text);
        label.setWrapText(true);
        label.getStyleClass().add("content-text");
        setContent(label);
    }

    public final void setGraphic(Node graphic) {
        this.graphic = graphic;
        updateContent();
    }

    /**
     * This rebuilds the pane from the fields: the graphic goes first so it sits to the left, and
     * the content takes the spare width.
     */
    private void updateContent() {
        contentPane.getChildren().clear();
        if (graphic != null) {
            contentPane.getChildren().add(graphic);
        }
        if (content != null) {
            HBox.setHgrow(content, Priority.ALWAYS);
            contentPane.getChildren().add(content);
        }
    }

    /** The dialog's buttons, shown in the order of the list. */
    public final ObservableList<ButtonBase> getButtons() {
        return buttons;
    }

    public final void setResult(T result) {
        this.result = result;
    }

    /** Whether a press outside the dialog hides it (default true); only inside a MobileApplication. */
    public final BooleanProperty autoHideProperty() {
        return autoHide;
    }

    /**
     * Shows the dialog and waits until it is hidden.
     * @return the result set while it was showing, empty if none was set
     */
    public final Optional<T> showAndWait() {
        show();
        // A second call while one is already waiting returns at once with the current result
        // instead of nesting another loop.
        if (showing && !waiting) {
            waiting = true;
            // This must run on the JavaFX application thread. The key is this dialog, the same key
            // hidden() uses to exit.
            Platform.enterNestedEventLoop(this);
        }
        return Optional.ofNullable(result);
    }

    private void show() {
        if (showing) {
            return;
        }
        // This is set before anything else, so a show reached again from startShowing returns at
        // once.
        showing = true;
        // a showing starts with no result, and from what the dialog holds
        result = null;
        startShowing();
        MobileApplication app = MobileApplication.getInstance();
        if (fullscreen && app != null) {
            // createFullScreenView builds the same name, so the two must stay in step.
            String name = "dialog-" + System.identityHashCode(this);
            // The view factory is registered once per dialog. createFullScreenView sets view, and
            // the lines below need it set by then.
            if (view == null) {
                app.addViewFactory(name, DialogFullScreenViewFactory.create(this));
                app.retrieveView(name);
            }
            view.setContent(title);
            view.setCenter(rootNode);
            // This is a copy, so buttons added or removed while showing reach the app bar only on
            // the next show.
            view.getActionButtons().setAll(buttons);
            app.switchView(name);
            return;
        }
        // The host is made once and reused. Whether a MobileApplication exists is decided at the
        // first show, and the hide listener is added only once.
        if (host == null) {
            DialogLayer layer = app == null ? null : new DialogLayer(rootNode, this);
            host = DialogHostSupplier.create(rootNode.visibleProperty(), layer, rootNode).get();
            if (layer != null) {
                layer.showingProperty().addListener(DialogShowingListener.create(this));
            } else {
                ((Stage) host).setOnHidden(DialogWindowHandler.create(this));
            }
        }
        if (host instanceof DialogLayer) {
            ((DialogLayer) host).show();
        } else {
            ((Stage) host).show();
        }
    }

    /** Called as each showing starts, before the dialog is shown. */
    void startShowing() {
    }

    /** Hides the dialog, which ends {@link #showAndWait()}. */
    public void hide() {
        if (!showing) {
            return;
        }
        // Each branch reaches hidden() through its host: the view's HIDDEN event, the layer's
        // showing listener, or the window's onHidden after the box turns invisible.
        if (view != null) {
            // the view's HIDDEN event ends the dialog
            MobileApplication.getInstance().switchToPreviousView();
        } else if (host instanceof DialogLayer) {
            ((DialogLayer) host).hide();
        } else {
            // the box's visibility listener closes its window
            rootNode.setVisible(false);
        }
    }

    /** Called once the host is gone: leaves the nested event loop of showAndWait. */
    private void hidden() {
        // This is cleared before leaving the loop, so code after showAndWait can show the dialog
        // again.
        showing = false;
        if (waiting) {
            waiting = false;
            Platform.exitNestedEventLoop(this, null);
        }
    }

    /** The layer's showing flag: the layer hides on hide(), back or an outside press. */
    static void onShowingChanged(Dialog dialog, ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (!newValue) {
            dialog.hidden();
        }
    }

    /** The view factory of a full-screen dialog. */
    static Object createFullScreenView(Dialog dialog) {
        DialogFullScreenView view = new DialogFullScreenView("dialog-" + System.identityHashCode(dialog));
        view.setCloseHandler(DialogCloseHandler.create(dialog));
        // This runs on any HIDDEN event of the view, whatever switched away from it, not only
        // after hide().
        view.addEventHandler(LifecycleEvent.HIDDEN, e -> dialog.hidden());
        dialog.view = view;
        return view;
    }

    /** The close icon of the full-screen view: hides the dialog with no new result. */
    static void onClosePressed(Dialog dialog, MouseEvent event) {
        dialog.hide();
    }

    /**
     * The host of a dialog's box: its layer inside a MobileApplication, else a modal window that
     * closes when the box turns invisible.
     */
    static Object createHost(BooleanProperty visible, DialogLayer layer, VBox box) {
        if (layer != null) {
            return layer;
        }
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        Scene scene = new Scene(box);
        scene.getStylesheets().add(Dialog.class.getResource("/com/gluonhq/charm/glisten/glisten.css").toExternalForm());
        stage.setScene(scene);
        stage.setOnShown(DialogBoxShownHandler.create(box));
        visible.addListener(DialogBoxVisibilityListener.create(box));
        return stage;
    }

    static void onBoxVisibleChanged(VBox box, ObservableValue observable, Boolean oldValue, Boolean newValue) {
        // Only a change to false closes the window, and a box outside any scene is left alone.
        if (!newValue && box.getScene() != null) {
            box.getScene().getWindow().hide();
        }
    }

    /** The window shows again: the box becomes visible again. */
    static void onBoxWindowShown(VBox box, WindowEvent event) {
        // The box stays invisible after a hide. Without this reset the next showing would open an
        // empty window, and no later hide would fire the visibility listener.
        box.setVisible(true);
    }

    /** The window is hidden, by hide() or by the user closing it. */
    static void onWindowHidden(Dialog dialog, WindowEvent event) {
        dialog.hidden();
    }
}
