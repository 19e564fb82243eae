/*
 * Maps an integer orientation code from 0 to 3 to one of four frame rotations, and gives the
 * rotation in degrees for each camera. parseOrientation picks the constant, and getRotation then
 * gives the angle.
 */
package com.galtefen.noyau.capture.input;

import com.galtefen.noyau.debug.KLog;

public enum KFrameRotation {

    PORTRAIT(0, true, 270, 90),
    LANDSCAPE_RIGHT(1, false, 0, 0),
    REVERSE_PORTRAIT(2, true, 90, 270),
    LANDSCAPE_LEFT(3, false, 180, 180);

    final public static int DEFAULT = 0;

    int reference;
    boolean portrait;
    int frontRotation;
    int backRotation;

    KFrameRotation(int ref, boolean portrait, int frontRotation, int backRotation) {
        this.reference = ref;
        this.portrait = portrait;
        this.frontRotation = frontRotation;
        this.backRotation = backRotation;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /**
     * Front and back differ only in the two portrait cases. For example, PORTRAIT gives 270 for
     * the front camera and 90 for the back. CAMERA_ID_ANY falls through to DEFAULT, which is 0.
     */
    public int getRotation(KInputCamId cam) {
        switch (cam) {
            case CAMERA_ID_FRONT:
                return frontRotation;
            case CAMERA_ID_BACK:
                return backRotation;
            case CAMERA_ID_ANY:
            default:
                return DEFAULT;
        }
    }

    public static KFrameRotation parseOrientation(int orientation) {

        if (KLog.IF()) KLog.d("stdout", "Orientation detected: " + orientation);

        // Linear scan on reference. Any code outside 0..3, such as 4, matches nothing and returns
        // null, so callers must check for it.
        for (KFrameRotation f : KFrameRotation.values()) {
            if (f.reference == orientation) {
                if (KLog.IF()) KLog.d("stdout", "Orientation parsed: " + f);
                return f;
            }
        }
        if (KLog.IF()) KLog.d("stdout", "Orientation parsed: n/a");
        return null;
    }
}
