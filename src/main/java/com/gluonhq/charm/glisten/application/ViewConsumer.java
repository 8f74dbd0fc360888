/*
 * A Consumer bound to one MobileApplication: each accepted object is cast to View and handed, with
 * that application, to MobileApplication.handleView.
 */
package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.mvc.View;

import java.util.function.Consumer;

final class ViewConsumer implements Consumer {
    private final MobileApplication app;

    private ViewConsumer(MobileApplication app) {
        this.app = app;
    }

    @Override
    public final void accept(Object t) {
        MobileApplication.handleView(this.app, (View) t);
    }

    /**
     * Each call makes a new consumer that holds the given application.
     */
    public static Consumer of(MobileApplication application) {
        return new ViewConsumer(application);
    }
}
