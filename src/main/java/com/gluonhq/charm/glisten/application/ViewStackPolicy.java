package com.gluonhq.charm.glisten.application;

/**
 * What a view switch does with the view it leaves: USE pushes it on the back stack, so that
 * switchToPreviousView returns to it; SKIP leaves the stack as it is.
 */
public enum ViewStackPolicy {
    /**
     * What switchView(String) uses.
     */
    USE,
    /**
     * What going back uses, so the stack only shrinks.
     */
    SKIP
}
