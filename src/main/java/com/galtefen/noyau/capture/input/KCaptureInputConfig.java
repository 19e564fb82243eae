package com.galtefen.noyau.capture.input;

/**
 * This class build configuration for capture views dealing with processings.
 */
public class KCaptureInputConfig {

    /** default processing frame timer */
    public static final long DEFAULT_INPUT_TIMER = 25;
    /** Processing between 2 input frames (in ms) */
    public long timer;

    /** default input / preview mirroring */
    public static final boolean DEFAULT_INPUT_MIRROR = true;
    /** Input / preview mirroring if true */
    public boolean mirror;

    /** default auto rotate */
    public static final boolean DEFAULT_INPUT_AUTOROTATE = true;
    /** Rotate input / preview in function of screen orientation */
    public boolean autoRotate;

    /** default base rotate input frame */
    public static final int DEFAULT_INPUT_BASEROTATE = -1;
    /** Set base input rotation, in degrees */
    public int baseRotate;

    /** default Max width for input frames */
    public static final int DEFAULT_INPUT_MAX_WIDTH = -1;
    /** Max width for input frames */
    public int maxWidth;

    /** default Max height for input frames */
    public static final int DEFAULT_INPUT_MAX_HEIGHT = -1;
    /** Max height for input frames */
    public int maxHeight;

    /** default auto GC */
    public static final boolean DEFAULT_INPUT_AUTO_GC = true;
    /** Activated the current auto GC option */
    public boolean autoGC;
    
    /**default param*/
    public OnCameraParam cameraParam;

    public KCaptureInputConfig() {
        reset();
    }

    public void reset() {
        timer = DEFAULT_INPUT_TIMER;
        mirror = DEFAULT_INPUT_MIRROR;
        autoRotate = DEFAULT_INPUT_AUTOROTATE;
        baseRotate = DEFAULT_INPUT_BASEROTATE;
        maxWidth = DEFAULT_INPUT_MAX_WIDTH;
        maxHeight = DEFAULT_INPUT_MAX_HEIGHT;
        autoGC = DEFAULT_INPUT_AUTO_GC;
    }
}
