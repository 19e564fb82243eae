/*
 * Thread manager built with super(1), whose initExecutor creates a new SimpleThreadExecutor from
 * the given executor id.
 */
package com.galtefen.noyau.capture.manager;

import com.galtefen.noyau.multiThread.KThreadManager;

public class SimpleThreadManager extends KThreadManager<SimpleThreadExecutor> {
    public SimpleThreadManager() {
        super(1);
    }

    @Override
    public SimpleThreadExecutor initExecutor(long executorId) {
        return new SimpleThreadExecutor(executorId);
    }
}
