/*
 * Watches a boolean observable and, when it turns true, schedules the free-version dialog on the
 * JavaFX application thread through ShowDialogRunnable, which writes the created dialog back into
 * the shared dialog field. A SHA-1 hex digest of the Glisten.unlock system property is compared
 * with a stored digest, and a match suppresses the dialog. CloseDialogHandler reads the same field
 * to hide the dialog.
 */
package com.gluonhq.impl.charm.license;

import com.gluonhq.charm.glisten.control.Dialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public final class FreeVersionNotifier implements ChangeListener<Boolean> {

    Dialog<?> dialog;
    /**
     * Lowercase hex SHA-1 digest that the unlock property's value must hash to.
     */
    private static String unlockHash = "a64db93f952c07ebc5fcde94120a22ddbf43b9c4";

    private static String sha1Hex(String plain) {
        // A missing or empty property yields an empty string, which cannot equal the 40-character
        // stored digest, so the dialog is not suppressed.
        if (plain == null || plain.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            for (byte b : md.digest(plain.getBytes())) {
                // Adding 0x100 forces three hex digits so substring(1) keeps any leading zero:
                // byte 10 gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Schedules the dialog without the unlock check or existing-dialog check done in changed.
     */
    public void showDialogLater() {
        Platform.runLater(ShowDialogRunnable.create(this));
    }

    // Shows the free-version dialog once, unless the "Glisten.unlock" property hashes to the unlock hash.
    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (unlockHash.equals(sha1Hex(System.getProperty("Glisten.unlock")))) {
            return;
        } else {
            // Once ShowDialogRunnable has assigned dialog, later true values schedule nothing;
            // newValue is unboxed, so a null value would throw.
            if (newValue && dialog == null) {
                Platform.runLater(ShowDialogRunnable.create(this));
            }
        }
    }
}
