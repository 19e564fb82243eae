/*
 * Abstract capture controller. Subclasses supply the preview, FPS-meter and mode-switch behaviour,
 * while the base class keeps one process flag that callers turn on, turn off and query.
 */
package com.galtefen.noyau.capture;

import com.galtefen.noyau.capture.input.KInputCamId;

public abstract class KAbstractControler {

    /**
     * Starts false, so processing stays off until enableCaptureToProcess is called.
     */
    private boolean captureToProcess = false;


    public abstract void enableCaptureToPreview();
    public abstract void disableCaptureToPreview();

    public boolean isCaptureToProcess() {
        return captureToProcess;
    }

    public void enableCaptureToProcess() {
        captureToProcess = true;
    }

    public void disableCaptureToProcess() {
        captureToProcess = false;
    }

    public abstract boolean isFpsMeterEnable();
    public abstract void enableFpsMeter();
    public abstract void disableFpsMeter();
    public abstract String getLastFps();

    public abstract KInputCamId switchMode();

}
