/*
 * Fixes the wrapper executor's type parameter to KWrapper and hands the executor id to the
 * superclass.
 */
package com.galtefen.noyau.capture.manager;

import com.galtefen.noyau.wrapper.KWrapper;
import com.galtefen.noyau.wrapper.KWrapperThreadExecutor;

public class SimpleThreadExecutor extends KWrapperThreadExecutor<KWrapper> {
    public SimpleThreadExecutor(long executorId) {
        super(executorId);
    }
}
