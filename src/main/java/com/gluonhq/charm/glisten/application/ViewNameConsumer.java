/*
 * A Consumer bound to one MobileApplication: each accepted object is cast to String and handed,
 * with that application, to MobileApplication.handleViewName.
 */
package com.gluonhq.charm.glisten.application;

import java.util.function.Consumer;

final class ViewNameConsumer implements Consumer {
    private final MobileApplication app;

    private ViewNameConsumer(MobileApplication app) {
        this.app = app;
    }

    @Override
    public final void accept(Object t) {
        MobileApplication.handleViewName(this.app, (String) t);
    }

    /**
     * Each call makes a new consumer that holds the given application.
     */
    public static Consumer of(MobileApplication application) {
        return new ViewNameConsumer(application);
    }
}
