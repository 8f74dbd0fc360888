/*
 * Builds and shows the free-version dialog on the thread that runs it, which is the JavaFX thread
 * when scheduled through Platform.runLater by FreeVersionNotifier. The dialog goes into the
 * notifier's field so the close button's handler can hide it and the notifier stops scheduling new
 * ones.
 */
package com.gluonhq.impl.charm.license;

import com.gluonhq.charm.glisten.Glisten;
import com.gluonhq.charm.glisten.control.Dialog;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

final class ShowDialogRunnable implements Runnable {

    private final FreeVersionNotifier owner;

    private ShowDialogRunnable(FreeVersionNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Assigned first so the notifier's null check sees a dialog as soon as this runs.
        owner.dialog = new Dialog<>();
        // The icon is loaded relative to the Glisten class's resources.
        ImageView imageView = new ImageView(new Image(Glisten.class.getResource("G_Blue_500_58x58.png").toExternalForm()));
        imageView.setSmooth(true);
        Label title = new Label("Gluon Mobile (Free Version)");
        title.setGraphic(imageView);
        title.setContentDisplay(ContentDisplay.LEFT);
        owner.dialog.setTitle(title);
        Label content = new Label("This is the free version of Gluon Mobile. For commercial licensing,\nplease visit www.vendor.example.");
        owner.dialog.setContent(content);

        Button closeButton = new Button("CLOSE");
        // The handler reads owner.dialog when clicked, so it hides this dialog.
        closeButton.setOnAction(CloseDialogHandler.create(owner));
        owner.dialog.getButtons().add(closeButton);
        owner.dialog.showAndWait();
    }

    public static Runnable create(FreeVersionNotifier owner) {
        return new ShowDialogRunnable(owner);
    }
}
