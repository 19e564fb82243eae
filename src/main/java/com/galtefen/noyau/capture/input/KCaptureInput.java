package com.galtefen.noyau.capture.input;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.galtefen.noyau.debug.KLog;

import org.opencv.core.Mat;

/**
 * Abstract base frame input
 */
public abstract class KCaptureInput {

    public static final int MIN_UNSPECIFIED = -1;
    public static final int MAX_UNSPECIFIED = -1;
    /** synchronized object in order to avoid several thread together */
    protected Object mSyncObject = new Object();
    /** current camera original width */
    protected int mFrameWidth;
    /** current camera original height */
    protected int mFrameHeight;
    /** rotation depend on devices */
    protected KFrameRotation mRotation;
    /** configuration for this input */
    protected KCaptureInputConfig mConfig;
    /** context given on attach / updateRender */
    protected Context mContext;
    /** attached ? => rendering window ready */
    protected boolean mAttached;
    /** enable state, rendering */
    protected boolean mEnabled;
    /** current state */
    protected InputState mState = InputState.STOPPED;
    /** listener for requesting call back */
    private KCaptureInputListener mListener;
    /** current render */
    protected KFrameRender mRender;
    /** time when a frame is delivered */
    private long lastTimeDeliver;
    /** save time of draw process */
    private long lastTimeDraw;

    /**
     * Return current active render
     * @return
     */
    public KFrameRender getRender() {
        return mRender;
    }

    /**
     * Return current configuration
     * @return
     */
    public KCaptureInputConfig getConfig() {
        return mConfig;
    }

    /**
     * Set current configuration for the current active capture
     * @param config configuration to be applied
     */
    public void setConfig(KCaptureInputConfig config) {
        mConfig = config;
    }

    /**
     * Return the current rotation of the input frame,
     * retrieve the native value, could be usefull or not.
     */
    public int getCurrentFrameRotation() {
        return 0;
    }

    public void updateRender(Context context, KFrameRender render) {
        if (KLog.IF()) {
            KLog.d("stdout", "input::updateRender(...)");
        }
        boolean finalyDoStart = true;
        mContext = context;
        synchronized (mSyncObject) {
            if (mAttached) {
                CDisplay d = collectDisplayData(context);
                mRotation = KFrameRotation.parseOrientation(d.orientation);
                if (mRender != null) {
                    mRender.clear();
                }
                mRender = render;
                if (mRender != null) {
                    KBaseRotation baseRotation = KBaseRotation.parse(getConfig().baseRotate);
                    mRender.update(getRealWidth(), getRealHeight(), baseRotation.isRotated90());
                }
                finalyDoStart = false;
            }
        }

        if (finalyDoStart) {
            attach(context, render);
        }
    }

    /**
     * Set parent 'rendering frame' view and Context to this class.
     */
    public void attach(Context context, KFrameRender render) {
        mContext = context;
        synchronized (mSyncObject) {
            if (mRender != null) {
                mRender.clear();
            }
            mRender = render;
            if (!mAttached) {
                KLog.d("stdout", "input::attach(...) <-> init");
                mAttached = true;
                checkCurrentState();
            } else {
                KLog.d("stdout", "input::attach(...) <-> reset");
                mAttached = false;
                checkCurrentState();
                mAttached = true;
                checkCurrentState();
            }
        }
    }

    /**
     * Detach the current attached view, disconnecting automatically the input listener.
     * <p>Using this method is it not necessary to call disableView(...).</p>
     */
    public void detach() {
        if (KLog.IF()) {
            KLog.d("stdout", "input::detach()");
        }
        synchronized (mSyncObject) {
            mAttached = false;
            checkCurrentState();
        }
    }

    /**
     * Enable the input and reset the frame timings.
     */
    public void enableView() {
        if (KLog.IF()) {
            KLog.d("stdout", "input::enableView()");
        }
        lastTimeDeliver = System.currentTimeMillis();
        lastTimeDraw = 0;

        synchronized (mSyncObject) {
            mEnabled = true;
            checkCurrentState();
        }
    }

    /**
     * Disable the input.
     */
    public void disableView() {
        if (KLog.IF()) {
            KLog.d("stdout", "input::disableView()");
        }
        synchronized (mSyncObject) {
            mEnabled = false;
            checkCurrentState();
        }
    }

    /**
     * Return real width depending on the configuration
     *
     * @return real width
     */
    public int getRealWidth() {
        boolean rotate = mConfig.autoRotate && mRotation.isPortrait();
        return rotate ? mFrameHeight : mFrameWidth;
    }

    /**
     * Return real height depending on the configuration
     *
     * @return real height
     */
    public int getRealHeight() {
        boolean rotate = mConfig.autoRotate && mRotation.isPortrait();
        return rotate ? mFrameWidth : mFrameHeight;
    }

    public void setCameraInputListener(KCaptureInputListener listener) {
        mListener = listener;
    }

    /**
     * Checking a state. Changing state on the input executor, only allowed to enter on this method.
     */
    protected void checkCurrentState() {
        InputState targetState;
        if (mEnabled && mAttached) {
            targetState = InputState.STARTED;
        } else {
            targetState = InputState.STOPPED;
        }

        if (targetState != mState) {
            // The state change detected. Need to exit the current state and enter target state
            processExitState(mState);
            mState = targetState;
            processEnterState(mState);
        }
    }

    /**
     * Enter transition status.
     */
    private void processEnterState(InputState state) {
        switch (state) {
            case STARTED:
                onEnterStartedState();
                if (mListener != null)
                    mListener.onCaptureViewStarted(mFrameWidth, mFrameHeight);
                break;
            case STOPPED:
                if (mListener != null)
                    mListener.onCaptureViewStopped();
                break;
        }
    }

    /**
     * Exit transition status.
     */
    private void processExitState(InputState state) {
        switch (state) {
            case STARTED:
                onDisconnectInput();
                if (mRender != null) {
                    mRender.clear();
                }
                break;
        }
    }

    /**
     * Disconnect the current camera.
     */
    protected abstract void onDisconnectInput();

    /**
     * Wait for connection !
     */
    protected void onEnterStartedState() {
        CDisplay d = collectDisplayData(mContext);
        mRotation = KFrameRotation.parseOrientation(d.orientation);

        if (!onConnectInput(d.w, d.h)) {
            /* we have no active input, don't know what to do */
            onConnectError();
        }

        // connect current orientation
        mRotation = KFrameRotation.parseOrientation(d.orientation);
    }

    /**
     * Connect to target input, waiting until connection success or failed.
     * Return boolean in function of connection result.
     * @param deviceWidth device width of the calling activity
     * @param deviceHeight device height of the calling activity
     * @return true / false
     */
    protected abstract boolean onConnectInput(int deviceWidth, int deviceHeight);

    /**
     * Collecting display data in order to keep in sync most of device using this function.
     * @return current display and default orientation configuration in order to keep same as WYSIWYG.
     */
    public static CDisplay collectDisplayData(Context _ctx) {
        CDisplay d = new CDisplay();
        WindowManager wm = (WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        d.w = display.getWidth();
        d.h = display.getHeight();
        d.orientation = display.getOrientation();
        switch (d.orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (d.w > d.h) {
                    d.orientation += 1;
                }
                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (d.w < d.h) {
                    d.orientation += 1;
                    if (d.orientation > 3) {
                        d.orientation = 0;
                    }
                }
                break;
        }
        return d;
    }

    /**
     * In case of connect error, some executions must be run, i.e. quit activity with popup.
     */
    public abstract void onConnectError();


    /**
     * Stating the executor is ready to be use. Some application may want to reach a certain state
     * before to draw the current frame. I.e an initialisation of a specific view tool.
     * @return true / false, the executor could be ready or not depending of the super class rules.
     */
    public abstract boolean isReadyToDraw();

    protected void deliverAndDrawFrame(KInputFrame frame) {
        Mat modified = null;

        if (mListener != null) {
            modified = mListener.onCaptureFrame(frame);
        } else if(mRender != null) {
            modified = frame.rgba();
        }
        long tmp = System.currentTimeMillis();
        long inputFps = tmp - lastTimeDeliver;
        lastTimeDeliver = tmp;

        if (mRender != null && modified != null) {
            if (isReadyToDraw()) {
                mRender.draw(modified, inputFps, lastTimeDraw);
            }
        }

        // release buffer
        if (modified != null && !modified.empty()) {
            synchronized (modified) {
                modified.release();
            }
        }

        lastTimeDraw = System.currentTimeMillis() - tmp;
    }


    /**
     * Inner enum composing 2 states (Started, Stopped)
     */
    public enum InputState {
        STARTED, STOPPED
    }

}
