/*
 * Binds one wrapper to a KThreadExecutor and releases it on interruption, both when the interrupt
 * is marked and after execution, but only while the executor is available and the wrapper is set
 * and alive.
 */
package com.galtefen.noyau.wrapper;

import com.galtefen.noyau.multiThread.KThreadExecutor;

public abstract class KWrapperThreadExecutor<W extends KWrapper> extends KThreadExecutor {


    @Override
    protected boolean markAsInterrupt() {
        // Releases only when the superclass accepted the interrupt, and passes its result through
        // unchanged.
        if (super.markAsInterrupt()) {
            if (isAvailable() && (getWrapper() != null) && getWrapper().isAlive()) {
                getWrapper().release();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Wrapper used for pipeline.
     */
    private W wrapper;

    public void setWrapper(W wrapper) {
        this.wrapper = wrapper;
    }

    public W getWrapper() {
        return wrapper;
    }

    public KWrapperThreadExecutor(long executorId) {
        super(executorId);
    }


    @Override
    protected void onExecute() {
        super.onExecute();

        // Checked after the superclass work returns, so a run that ended interrupted still frees
        // the wrapper.
        if (isInterrupted() && isAvailable() && (getWrapper() != null) && getWrapper().isAlive()) {
            getWrapper().release();
        }
    }


}
