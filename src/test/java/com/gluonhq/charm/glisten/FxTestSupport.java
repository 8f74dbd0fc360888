package com.gluonhq.charm.glisten;

import com.gluonhq.charm.glisten.application.MobileApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;

/**
 * Test helper: starts the JavaFX toolkit once and runs code on its thread.
 */
public final class FxTestSupport {

    /**
     * Read and written only inside the synchronized startToolkit.
     */
    private static boolean started;

    private FxTestSupport() {
    }

    public static synchronized void startToolkit() {
        if (started) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        try {
            // startup throws IllegalStateException when the toolkit is already running. The latch
            // is then released at once.
            Platform.startup(latch::countDown);
        } catch (IllegalStateException alreadyRunning) {
            latch.countDown();
        }
        // Without this, closing the last window would stop the FX toolkit, and later tests could
        // not run.
        Platform.setImplicitExit(false);
        await(latch);
        started = true;
    }

    /** Runs the callable on the FX thread and returns its result, rethrowing what it threw. */
    public static <T> T call(Callable<T> callable) {
        startToolkit();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // The 20-second limit turns a hung FX task into a test failure instead of a stuck
            // test.
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            // An ExecutionException carries what the callable threw. A timeout has no cause, so it
            // is wrapped itself.
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    public static void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Lets the FX thread handle what is queued (pulses, layout, runLater calls). */
    public static void waitForFx() {
        // runLater tasks run in order, so once this empty task finishes, everything queued before
        // it is done.
        run(() -> { });
    }

    /**
     * Starts a MobileApplication on a new stage, after {@code setup} (on the FX thread) has added
     * its views, and closes the free-version notice it shows first: tests begin behind it.
     */
    public static MobileApplication startApplication(Consumer<MobileApplication> setup) {
        MobileApplication app = call(() -> {
            MobileApplication a = new MobileApplication();
            setup.accept(a);
            a.start(new Stage());
            return a;
        });
        // Lets the new stage show and lay out, so the notice's buttons exist before they are
        // fired.
        waitForFx();
        run(() -> app.getGlassPane().getLayers().forEach(l -> l.lookupAll(".button").forEach(b -> ((Button) b).fire())));
        return app;
    }

    private static void await(CountDownLatch latch) {
        try {
            if (!latch.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("JavaFX toolkit did not start");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
