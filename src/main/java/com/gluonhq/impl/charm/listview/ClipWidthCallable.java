/*
 * Lets the static clip-width computation of one CharmListSkin be passed wherever a Callable is
 * expected. Each instance keeps a single final reference to its skin and caches nothing, so every
 * call asks computeClipWidth afresh.
 */
package com.gluonhq.impl.charm.listview;

import java.util.concurrent.Callable;

/**
 * Callable that delegates to CharmListSkin.computeClipWidth for the skin given at creation. Because
 * of the raw type it returns Object.
 */
final class ClipWidthCallable implements Callable {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static Callable create(CharmListSkin instance) {
        // Returns a new instance per call. This is the only way to build one, since the
        // constructor is private.
        return new ClipWidthCallable(instance);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin self;

    /**
     * Keeps the skin for the lifetime of this callable, so holding the callable also keeps the
     * skin reachable.
     */
    private ClipWidthCallable(CharmListSkin self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final Object call() {
            // Because call declares no checked exception, only unchecked exceptions from
            // computeClipWidth can reach the caller. The result must be cast back by whoever uses
            // it.
            return CharmListSkin.computeClipWidth(self);
        }
}
