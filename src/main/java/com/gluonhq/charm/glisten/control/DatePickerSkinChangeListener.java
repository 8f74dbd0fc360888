/*
 * Hands skin changes to DatePicker.ListSelector.onSkinChanged for the ListSelector captured by of,
 * typing the old and new values as Skin.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Skin;

final class DatePickerSkinChangeListener implements ChangeListener {
    private final DatePicker.ListSelector owner;

    private DatePickerSkinChangeListener(DatePicker.ListSelector owner) {
        this.owner = owner;
    }

    private void changed_Hidden(ObservableValue observable, Object oldSkin, Object newSkin) {
        // A null old skin, as on the first skin assignment, casts fine and reaches onSkinChanged
        // as null; non-Skin values throw ClassCastException.
        DatePicker.ListSelector.onSkinChanged(this.owner, observable, (Skin)oldSkin, (Skin)newSkin);
    }

    @Override
    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.changed_Hidden(observable, oldValue, newValue);
    }

    public static ChangeListener of(DatePicker.ListSelector owner) {
        return new DatePickerSkinChangeListener(owner);
    }
}
