package com.gluonhq.impl.charm.listview;

/**
 * Runnable that calls the static CharmListSkin$Content$1.execute with the instance captured at
 * creation.
 */
final class RunnableForwarder implements Runnable {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static Runnable create(CharmListSkin$Content$1 instance) {
        return new RunnableForwarder(instance);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final CharmListSkin$Content$1 self;

    private RunnableForwarder(CharmListSkin$Content$1 self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void run() {
            // No thread handling happens here; execute runs on whichever thread calls run.
            CharmListSkin$Content$1.execute(self);
        }
}
