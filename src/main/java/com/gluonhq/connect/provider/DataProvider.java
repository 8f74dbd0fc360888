package com.gluonhq.connect.provider;

import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.GluonObservableObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Runs readers, writers and removers on a background thread and reports state, value and
 * exception on the JavaFX thread, after the call has returned the observable.
 */
public final class DataProvider {

    /**
     * The cached pool starts a thread whenever none is idle, so jobs run concurrently with no
     * order between them. The threads are daemons, so a pending job never keeps the JVM from
     * exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "DataProvider");
        thread.setDaemon(true);
        return thread;
    });

    private DataProvider() {
    }

    public static <T> GluonObservableObject<T> retrieveObject(ObjectDataReader<T> reader) {
        GluonObservableObject<T> observable = reader.newGluonObservableObject();
        // The last argument is false, so a reader that returns null still ends SUCCEEDED, with
        // null as the value.
        run(observable::setState, observable::setException, reader::readObject, observable::set, false);
        return observable;
    }

    /**
     * Adds the elements the iterator returns, skipping nulls (a reader may add them itself); a
     * null iterator ends failed.
     */
    public static <E> GluonObservableList<E> retrieveList(ListDataReader<E> reader) {
        GluonObservableList<E> list = reader.newGluonObservableList();
        // Elements are collected on the background thread and added with one addAll on the FX
        // thread. The list therefore changes only once, and only after the whole iteration has
        // finished.
        run(list::setState, list::setException, () -> {
            Iterator<E> iterator = reader.iterator();
            if (iterator == null) {
                return null;
            }
            List<E> elements = new ArrayList<>();
            while (iterator.hasNext()) {
                E element = iterator.next();
                if (element != null) {
                    elements.add(element);
                }
            }
            return elements;
        }, elements -> list.addAll(elements), true);
        return list;
    }

    /** A null result from the writer ends failed; otherwise the written object becomes the value. */
    public static <T> GluonObservableObject<T> storeObject(T object, ObjectDataWriter<T> writer) {
        GluonObservableObject<T> observable = writer.newGluonObservableObject();
        // The writer's result is an Optional-like value. An empty one keeps the object passed in
        // as the value.
        run(observable::setState, observable::setException, () -> writer.writeObject(object),
                result -> observable.set(result.orElse(object)), true);
        return observable;
    }

    /** A null result from the remover ends failed; otherwise the value is cleared. */
    public static <T> GluonObservableObject<T> removeObject(GluonObservableObject<T> observable, ObjectDataRemover<T> remover) {
        // The remover's result is ignored beyond its null check. Any non-null result clears the
        // value.
        run(observable::setState, observable::setException, () -> remover.removeObject(observable),
                result -> observable.set(null), true);
        return observable;
    }

    /**
     * Sets RUNNING, calls the job off the FX thread, then hands on its result and sets SUCCEEDED,
     * or FAILED when it throws, or gives null where null means failure.
     */
    private static <R> void run(Consumer<ConnectState> state, Consumer<Throwable> exception, Callable<R> job,
            Consumer<R> onResult, boolean nullFails) {
        // This is posted before the job is submitted. Because runLater keeps posting order,
        // RUNNING is always set before the result or failure of this call.
        Platform.runLater(() -> state.accept(ConnectState.RUNNING));
        EXECUTOR.execute(() -> {
            try {
                // Catching Throwable sends Errors from the job to FAILED too, instead of letting
                // them end the pool thread silently.
                R result = job.call();
                Platform.runLater(() -> {
                    if (result == null && nullFails) {
                        state.accept(ConnectState.FAILED);
                    } else {
                        onResult.accept(result);
                        state.accept(ConnectState.SUCCEEDED);
                    }
                });
            } catch (Throwable t) {
                Platform.runLater(() -> {
                    // The exception is set before the state, so a listener on FAILED already sees
                    // it.
                    exception.accept(t);
                    state.accept(ConnectState.FAILED);
                });
            }
        });
    }
}
