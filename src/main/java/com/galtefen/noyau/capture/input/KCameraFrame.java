/*
 * Wraps one camera frame of NV12 YUV data and, on each rgba call, converts it into a reused
 * 4-channel BGR image, then mirrors and rotates it using the values last given to pushOrientation.
 * Callers should push the orientation before asking for the image.
 */
package com.galtefen.noyau.capture.input;

import com.galtefen.noyau.debug.KLog;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class KCameraFrame extends KInputFrame {

    private Mat mFrameData;
    private Mat mRgba;
    private boolean mMirror;
    private int mDegrees;

    @Override
    public Mat rgba() {

        try {
            Imgproc.cvtColor(mFrameData, mRgba, Imgproc.COLOR_YUV2BGR_NV12, 4);
            applyMirror(mRgba);
            applyRotation(mRgba);
        } catch (OutOfMemoryError exc) {
            if (KLog.IF()) {
                KLog.e("stdout", "OOM --> err:" + exc.getMessage());
            }
            System.gc();
            return null;
        }
        return mRgba;
    }

    @Override
    public void applyMirror(Mat mat) {
        if (mMirror && mat != null && !mat.empty()) {
            // The axis depends on the rotation done next: for 90 or 270 a vertical flip turns
            // horizontal once transposed, so the rotated image ends up mirrored left-to-right.
            switch (mDegrees) {
                case 0:
                case 180:
                    Core.flip(mat, mat, 1);
                    break;
                case 90:
                case 270:
                    Core.flip(mat, mat, 0);
                    break;
            }
        }
    }

    @Override
    public void applyRotation(Mat mat) {
        if (mat != null && !mat.empty()) {
            Mat trans = null;

            // Transpose plus flip around the y axis gives 90 degrees clockwise; around the x axis
            // it gives 270. Other angles leave the image unrotated.
            switch (mDegrees) {
                case 90:
                    trans = mat.t();
                    Core.flip(trans, mat, 1);
                    break;

                case 180:
                    Core.flip(mat, mat, -1);
                    break;

                case 270:
                    trans = mat.t();
                    Core.flip(trans, mat, 0);
                    break;
            }
            if (trans != null && !trans.empty()) {
                trans.release();
            }
        }
    }

    public KCameraFrame(Mat data) {
        mFrameData = data;
        mRgba = new Mat();

    }

    @Override
    public void release() {
        // Only the converted image is freed here; the source frame data is not released.
        if (mRgba != null && !mRgba.empty()) {
            mRgba.release();
        }
    }

    @Override
    public void pushOrientation(boolean mirror, final int deg) {
        mMirror = mirror;
        mDegrees = deg;
    }

}
