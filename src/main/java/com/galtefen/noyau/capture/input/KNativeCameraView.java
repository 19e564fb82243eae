/*
 * Subclasses OpenCV's NativeCameraView without adding behaviour. Its two constructors forward
 * either a camera index or layout attributes to the parent.
 */
package com.galtefen.noyau.capture.input;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.NativeCameraView;

public class KNativeCameraView extends NativeCameraView{

    public KNativeCameraView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public KNativeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
