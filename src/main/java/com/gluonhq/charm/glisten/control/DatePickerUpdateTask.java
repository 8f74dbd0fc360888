/*
 * Packages DatePicker.DaysView.onUpdate for one DaysView as a Runnable, so it can be queued or run
 * later with no arguments.
 */
package com.gluonhq.charm.glisten.control;

final class DatePickerUpdateTask implements Runnable {
    private final DatePicker.DaysView owner;

    private DatePickerUpdateTask(DatePicker.DaysView owner) {
        this.owner = owner;
    }

    private void run_Hidden() {
        DatePicker.DaysView.onUpdate(this.owner);
    }

    @Override
    public void run() {
        this.run_Hidden();
    }

    public static Runnable of(DatePicker.DaysView owner) {
        return new DatePickerUpdateTask(owner);
    }
}
