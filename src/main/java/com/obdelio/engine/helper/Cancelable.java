/*
 * Contract for an asynchronous task that can be awaited, queried for its result, or cancelled.
 */
package com.obdelio.engine.helper;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T> {
    void await() throws InterruptedException;

    T get() throws InterruptedException, ExecutionException;

    boolean requestCancel();
}
