package com.galtefen.noyau.capture.input;

import android.hardware.Camera;

/**
 * Custom camera parameters, applied by the camera input before the parameters are set.
 */
@SuppressWarnings("deprecation")
public interface OnCameraParam {
    void customSet(Camera camera, Camera.Parameters params);
}
