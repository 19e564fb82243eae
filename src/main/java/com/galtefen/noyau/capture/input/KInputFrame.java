/*
 * Base class for frame sources. Subclasses provide the current RGBA Mat, orientation handling,
 * mirroring and rotation applied in place, and release; the class also provides a helper that
 * stamps a text caption on a frame.
 */
package com.galtefen.noyau.capture.input;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Standard close camera capture or video file input
 *  - rgba() [Mat] to get access on current frame
 */
public abstract class KInputFrame {


    /**
     * Magenta at full alpha; it looks the same in RGBA or BGRA order.
     */
    private Scalar cWaterMark = new Scalar(255, 0, 255, 255);
    private Point pWaterMark = new Point(0, 0);


    public abstract Mat rgba();

    public abstract void pushOrientation(boolean force, int degrees);
    public abstract void applyMirror(Mat rgba);
    public abstract void applyRotation(Mat rgba);


    public abstract void release();


    protected void demo_waterprint(Mat rgba) {
        if (rgba != null && !rgba.empty()) {

            pWaterMark.x = 10;
            // putText places the text baseline at this point, so the caption sits 5 px above the
            // bottom edge.
            pWaterMark.y = rgba.height() - 5;
            Imgproc.putText(rgba, "Copyright (c) 2014 Acme Imaging", pWaterMark, Imgproc.FONT_HERSHEY_PLAIN, 1.0, cWaterMark, 1);
        }
    }
}
