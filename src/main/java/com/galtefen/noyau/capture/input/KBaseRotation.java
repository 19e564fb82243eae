/*
 * Maps a rotation in degrees to an enum constant that also flags the quarter-turn cases, 90 and
 * 270.
 */
package com.galtefen.noyau.capture.input;

public enum KBaseRotation {

    DEFAULT(0, false),
    ROT_90(90, true),
    ROT_180(180, false),
    ROT_270(270, true),;

    private int mValue;
    private boolean mRotated90;

    KBaseRotation(int _value, boolean _rotated90) {
        mValue = _value;
        mRotated90 = _rotated90;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isRotated90() {
        return mRotated90;
    }

    /**
     * Checks each constant in turn; any value other than exactly 0, 90, 180 or 270, such as -90 or
     * 360, falls back to DEFAULT.
     */
    public static KBaseRotation parse(final int value) {
        for (KBaseRotation r : KBaseRotation.values()) {
            if (r.getValue() == value) {
                return r;
            }
        }
        return DEFAULT;
    }

}
