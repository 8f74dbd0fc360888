/*
 * Runnable that selects all text of one text control. FocusedListener posts it to the FX thread
 * when the control gains focus.
 */
package com.gluonhq.impl.charm.option.editor;

import javafx.scene.control.TextInputControl;

final class SelectAllTask implements Runnable {

  private final TextInputControl control;

  private SelectAllTask(TextInputControl control) {
    this.control = control;
  }

  @Override
  public void run() {
    // Runs later, on the FX thread.
    control.selectAll();
  }

  public static Runnable create(TextInputControl control) {
    return new SelectAllTask(control);
  }
}
