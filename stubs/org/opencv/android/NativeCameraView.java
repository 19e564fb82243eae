/*
 * Stand-in for OpenCV's org.opencv.android.NativeCameraView, a camera device view that needs
 * OpenCV's Android native camera. A plain SurfaceView with the two constructors the SDK calls.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NativeCameraView extends SurfaceView {

    public NativeCameraView(Context context, int cameraId) {
        super(context);
    }

    public NativeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
