/*
 * Ties a capture input to a thread manager and any attached managers, and rotates each incoming
 * frame before passing it to subclass processing. Subclasses supply both collaborators through
 * initManager and initInput, and the constructor registers this object as the input's listener.
 * start and update restart any manager that is not STARTED, bind the input to a render, then
 * enable preview and processing through the inner controller. pause and stop disable both flows;
 * stop also detaches the input and kills every manager.
 */
package com.galtefen.noyau.capture.manager;

import android.app.Activity;
import android.content.Context;

import com.galtefen.noyau.capture.KAbstractControler;
import com.galtefen.noyau.capture.input.KBaseRotation;
import com.galtefen.noyau.capture.input.KCaptureInput;
import com.galtefen.noyau.capture.input.KCaptureInputListener;
import com.galtefen.noyau.capture.input.KFrameRender;
import com.galtefen.noyau.capture.input.KInputCamId;
import com.galtefen.noyau.capture.input.KInputFrame;
import com.galtefen.noyau.debug.KLog;
import com.galtefen.noyau.multiThread.KThreadManager;
import com.galtefen.noyau.tools.KValidate;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Gère l'input capture.
 *
 */
public abstract class KCaptureManager<T extends KThreadManager<?>, C extends KCaptureInput> implements KCaptureInputListener {
    public T getManager() {
        return manager;
    }

    /**
     * Runs from a field initializer, before the constructor body and before any subclass field is
     * set, so implementations must not read subclass instance fields.
     */
    public abstract T initManager();

    /**
     * The list is created on first use and nothing here removes entries; a null entry is accepted
     * but every loop over the list skips it.
     */
    protected List<KThreadManager<?>> getAttachedManager() {
        if (attachedManager == null) {
            attachedManager = new ArrayList<>();
        }

        return attachedManager;
    }

    public void attachManager(KThreadManager<?> extManager) {
        getAttachedManager().add(extManager);
    }


    public C getInput() {
        return input;
    }

    /**
     * Runs right after initManager, with the same timing; the result must be non-null because the
     * constructor calls setCameraInputListener on it.
     */
    public abstract C initInput();

    public KCaptureManager<T, C>.KManagerControler getControler() {
        return controler;
    }

    private T manager = initManager();
    private List<KThreadManager<?>> attachedManager;
    private C input = initInput();
    private KManagerControler controler;

    public KCaptureManager() {
        controler = new KManagerControler();

        getInput().setCameraInputListener(this);
    }

    public void start(final Context ctx,
                      final boolean withStartCapture,
                      final boolean withStartProcess) {
        start(ctx, null, withStartCapture, withStartProcess);
    }

    public void start(final Context ctx,
                      final KFrameRender render,
                      final boolean withStartCapture,
                      final boolean withStartProcess) {
        if (KLog.IF()) {
            KLog.d("stdout", "manager::start(...)");
        }

        KValidate.notNull(ctx);

        // Any state other than STARTED triggers restart, so a repeated start does not restart a
        // manager that is already running.
        if (getManager().getState() != KThreadManager.KThreadManagerState.STARTED) {
            getManager().restart();
        }

        for (KThreadManager<?> em : getAttachedManager()) {
            if (em != null && em.getState() != KThreadManager.KThreadManagerState.STARTED) {
                em.restart();
            }
        }

        getInput().attach(ctx, render);

        triggerEnableCapture(
                ctx,
                withStartCapture,
                withStartProcess
        );
    }

    /**
     * Follows the same sequence as start, but rebinds with updateRender and does not validate ctx.
     */
    public void update(
            final Context ctx,
            final KFrameRender render,
            final boolean withStartCapture,
            final boolean withStartProcess) {
        if (KLog.IF()) {
            KLog.d("stdout", "manager::update(..)");
        }

        if (getManager().getState() != KThreadManager.KThreadManagerState.STARTED) {
            getManager().restart();
        }

        for (KThreadManager<?> em : getAttachedManager()) {
            if (em != null && em.getState() != KThreadManager.KThreadManagerState.STARTED) {
                em.restart();
            }
        }

        getInput().updateRender(ctx, render);

        triggerEnableCapture(
                ctx,
                withStartCapture,
                withStartProcess
        );
    }


    /**
     * For an Activity, runOnUiThread runs the body at once when already on the UI thread and posts
     * it otherwise, so the flags may apply after this returns; other contexts apply them on the
     * calling thread. Preview is always enabled before processing.
     */
    private void triggerEnableCapture(
            final Context ctx,
            final boolean withStartCapture,
            final boolean withStartProcess) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (withStartCapture) {
                        getControler().enableCaptureToPreview();
                    }

                    if (withStartProcess) {
                        getControler().enableCaptureToProcess();
                    }
                }
            });
        } else {
            if (withStartCapture) {
                getControler().enableCaptureToPreview();
            }

            if (withStartProcess) {
                getControler().enableCaptureToProcess();
            }
        }
    }

    /**
     * Attached managers are not paused; a later start restarts whichever manager is not STARTED.
     */
    public void pause() {
        pauseInput();
        getManager().pause();
    }

    /**
     * Capture is disabled and the input detached before any manager is killed, and attached
     * managers are killed before the main one.
     */
    public void stop() {
        detachInput();

        for (KThreadManager<?> em : getAttachedManager()) {
            if (em != null) {
                em.kill();
            }
        }

        getManager().kill();
    }

    private void pauseInput() {
        getControler().disableCaptureToProcess();
        getControler().disableCaptureToPreview();
    }

    private void detachInput() {
        pauseInput();
        getInput().detach();
    }

    /**
     * Called synchronously on the thread delivering onCaptureFrame, with the same Mat that
     * onCaptureFrame then returns, so releasing it affects the returned frame.
     */
    public abstract void onCaptureToProcess(final Mat mat);

    @Override
    public void onCaptureViewStarted(int width, int height) {

    }

    @Override
    public void onCaptureViewStopped() {

    }

    @Override
    public Mat onCaptureFrame(KInputFrame inputFrame) {
        Mat temp;

        temp = inputFrame.rgba();

        // When preProcessMat returns true, rotation is skipped, but processing and the return
        // still happen.
        if (!preProcessMat(temp)) {

            // Rotation needs a baseRotate above DEFAULT's value; a value that matches none of the
            // branches leaves temp unchanged.
            if (temp != null && getInput().getConfig().baseRotate > KBaseRotation.DEFAULT.getValue()) {
                boolean cleanTemp = false;
                Mat temp2 = new Mat(); // TODO compilateur droid : creer un nouveau mat à chaque fois ? (optimisation)

                // Transpose then flip around x turns the frame 90 degrees counterclockwise, so
                // 640x480 becomes 480x640; transpose with flip around y, below, turns it
                // clockwise, and flip -1 turns it 180 degrees.
                if (getInput().getConfig().baseRotate == KBaseRotation.ROT_270.getValue()) { // transpose + flip (0)
                    Core.transpose(temp, temp2);
                    Core.flip(temp2, temp2, 0);
                    cleanTemp = true;
                } else if (getInput().getConfig().baseRotate == KBaseRotation.ROT_180.getValue()) { // flip (-1)
                    Core.flip(temp, temp2, -1);
                    cleanTemp = true;
                } else if (getInput().getConfig().baseRotate == KBaseRotation.ROT_90.getValue()) { // transpose + flip (1)
                    Core.transpose(temp, temp2);
                    Core.flip(temp2, temp2, 1);
                    cleanTemp = true;
                }


                // The source frame is released and replaced, so only the rotated Mat is processed
                // and returned.
                if (cleanTemp) {
                    temp.release();
                    temp = temp2;
                    temp2 = null;
                }
            }


        }


        if (temp != null && getControler().isCaptureToProcess()) {
            onCaptureToProcess(temp);
        }

        return temp;
    }

    protected boolean preProcessMat(Mat _mat) {
        return false;
    }

    /**
     * Preview toggles delegate to the input's view and do nothing when the input is null; the
     * deprecated FPS members return false or null and have no effect.
     */
    public class KManagerControler extends KAbstractControler {


        @Override
        public void enableCaptureToPreview() {
            if (getInput() != null) {
                getInput().enableView();
            }
        }

        @Override
        public void disableCaptureToPreview() {
            if (getInput() != null) {
                getInput().disableView();
            }
        }

        @Override
        @Deprecated
        public boolean isFpsMeterEnable() {
            return false;
        }

        @Override
        @Deprecated
        public void enableFpsMeter() {

        }

        @Override
        @Deprecated
        public void disableFpsMeter() {

        }

        @Override
        @Deprecated
        public String getLastFps() {
            return null;
        }

        @Override
        public KInputCamId switchMode() {
            return null;
        }
    }
}
