/*
 * Queues delete jobs described by a number, a list flag and a data code. DeleteRunnable runs them
 * off the caller's thread.
 */
package com.SoldeLor.nl100.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeleteUtil {
    /**
     * A single worker thread, so queued deletes run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void delete(String number, boolean list, String dataCode) {
        executor.execute(new DeleteRunnable(number, list, dataCode));
    }
}
