/*
 * Cell factory callback that hands each ListView to DatePicker.ListSelector.createCell with the
 * ListSelector fixed through of, and returns whatever cell that method builds.
 */
package com.gluonhq.charm.glisten.control;

import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Cell factory callback taking a ListView; any other argument fails the cast with ClassCastException.
 */
final class DatePickerCellFactory implements Callback {
    private final DatePicker.ListSelector owner;

    private DatePickerCellFactory(DatePicker.ListSelector owner) {
        this.owner = owner;
    }

    private Object apply_Hidden(ListView listView) {
        return DatePicker.ListSelector.createCell(this.owner, listView);
    }

    @Override
    public Object call(Object param) {
        // A null param passes the cast and reaches createCell as null.
        return this.apply_Hidden((ListView)param);
    }

    public static Callback of(DatePicker.ListSelector owner) {
        return new DatePickerCellFactory(owner);
    }
}
