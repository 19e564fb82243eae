/*
 * Runs a loop on its own thread that calls onProcess with an index alternating 0, 1, 0 until
 * stopThread is called. With wait set, each pass first blocks on the main object's monitor, so
 * another thread must notify it to trigger a pass.
 */
package com.galtefen.noyau.capture.input;

import com.galtefen.noyau.debug.KLog;

public abstract class KCaptureWorker<T> implements Runnable {

    private T mMainClazz;
    /**
     * Volatile so a stop from another thread is seen by the loop; a thread blocked in wait still
     * needs a notify before it can exit.
     */
    private volatile boolean mStopThread;
    private int mChainIdx;
    private long mTimer;
    private boolean mWait;

    public KCaptureWorker(T mainClazz, boolean wait, long timer) {
        mMainClazz = mainClazz;
        mStopThread = false;
        mChainIdx = 0;
        mTimer = timer;
        mWait = wait;
        if (KLog.IF())
            KLog.d("stdout", "Init input worker, timer: " + mTimer);
    }

    public int getChainIdx() {
        return mChainIdx;
    }

    public void stopThread() {
        mStopThread = true;
    }

    public boolean isStopThread() {
        return mStopThread;
    }

    @Override
    public void run() {
        if (KLog.IF())
            KLog.d("stdout", "Start input worker");
        long tmp = 1;
        do {
            tmp = System.currentTimeMillis();

            if (mWait) {
                synchronized (mMainClazz) {
                    try {
                        mMainClazz.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!mStopThread) {
                onProcess(mChainIdx);

                // swap chain idx value
                mChainIdx = 1 - mChainIdx;
            }

            // Sleeps for what is left of the period: with timer 25 and a 10 ms pass it sleeps 15
            // ms, while a longer pass starts the next at once. Time spent waiting counts toward
            // the period.
            tmp = mTimer - (System.currentTimeMillis() - tmp);
            if (tmp > 0) {
                try {
                    Thread.sleep(tmp);
                } catch (Exception exc) {
                    if (KLog.IF())
                        KLog.d("stdout", "err: thread::sleep(" + tmp + ")", exc);
                }
            }

        } while (!mStopThread);

        if (KLog.IF())
            KLog.d("stdout", "Finish processing thread");
    }

    /**
     * Method executing one process, called in thread
     *
     * @param chainIdx current chain index, alternating between 0 and 1
     */
    public abstract void onProcess(int chainIdx);
}
