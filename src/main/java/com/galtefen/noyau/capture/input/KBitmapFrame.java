/*
 * Wraps an OpenCV Mat as an input frame: rgba() returns a copy held in a reused buffer, the
 * mirror, rotation and orientation calls do nothing, and release frees both matrices.
 */
package com.galtefen.noyau.capture.input;

import com.galtefen.noyau.debug.KLog;

import org.opencv.core.Mat;

public class KBitmapFrame extends KInputFrame {

    private Mat mFrameData;
    private Mat mRgba;

    @Override
    public Mat rgba() {
        // Copying leaves mFrameData unchanged when callers edit the result, but each call
        // overwrites the Mat returned by the previous call.
        mFrameData.copyTo(mRgba);
        return mRgba;
    }

    @Override
    public void applyMirror(Mat mat) {
    }

    @Override
    public void applyRotation(Mat mat) {

    }

    @Override
    public void pushOrientation(boolean mirror, final int deg) {
    }

    public KBitmapFrame(Mat data) {
        mFrameData = data;
        mRgba = new Mat();

    }

    @Override
    public void release() {
        mFrameData.release();
        mRgba.release();
        if (KLog.IF()) {
            KLog.d("stdout", "KBitmapFrame::release()");
        }
    }
}
