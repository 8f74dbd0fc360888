/*
 * Relays list changes to ToggleButtonGroup.onTogglesChanged for the group bound by of, passing the
 * Change object untouched.
 */
package com.gluonhq.charm.glisten.control;

import javafx.collections.ListChangeListener;

final class ToggleButtonGroupChangeListener implements ListChangeListener {
    private final ToggleButtonGroup group;

    private ToggleButtonGroupChangeListener(ToggleButtonGroup group) {
        this.group = group;
    }

    private void onChanged_Hidden(ListChangeListener.Change change) {
        ToggleButtonGroup.onTogglesChanged(this.group, change);
    }

    @Override
    public void onChanged(ListChangeListener.Change change) {
        // The Change is handed over without being iterated here, so onTogglesChanged gets it with
        // its cursor still at the start.
        this.onChanged_Hidden(change);
    }

    public static ListChangeListener of(ToggleButtonGroup group) {
        return new ToggleButtonGroupChangeListener(group);
    }
}
