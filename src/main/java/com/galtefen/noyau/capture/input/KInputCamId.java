/*
 * Identifies the back and front cameras and finds their device indexes. Each constant's position
 * equals its ordinal, so parse can index values() directly. locateAvailableCam asks the Camera API
 * for each camera's facing and records its index per side.
 */
package com.galtefen.noyau.capture.input;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

public enum KInputCamId {

    CAMERA_ID_ANY(0, -1),
    CAMERA_ID_BACK(1, 99),
    CAMERA_ID_FRONT(2, 98);

    private int position;
    private int camId;

    KInputCamId(int position, int camId) {
        this.position = position;
        this.camId = camId;
    }

    public int getPosition() {
        return this.position;
    }

    public int getCamId() {
        return this.camId;
    }

    /**
     * Indexes by ordinal, so position 2 gives CAMERA_ID_FRONT. A value outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static KInputCamId parse(int position) {
        return KInputCamId.values()[position];
    }

    /**
     * Swaps back and front, while CAMERA_ID_ANY maps to itself.
     */
    public KInputCamId inverse() {
        switch (this) {
            case CAMERA_ID_ANY:
                return CAMERA_ID_ANY;
            case CAMERA_ID_BACK:
                return CAMERA_ID_FRONT;
            case CAMERA_ID_FRONT:
                return CAMERA_ID_BACK;
            default:
                throw new RuntimeException("ne doit pas arriver..");
        }
    }

    public static Map<KInputCamId, Integer> locateAvailableCam() {

        // A side with no camera is absent from the map, so get returns null for it.
        Map<KInputCamId, Integer> located = new HashMap<>();

        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // One CameraInfo is refilled on each pass. When several cameras face the same way, the
        // later index overwrites the earlier one.
        for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            switch (cameraInfo.facing) {
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    located.put(CAMERA_ID_BACK, camIdx);
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    located.put(CAMERA_ID_FRONT, camIdx);
                    break;
                default:
                    break;
            }
        }

        return located;
    }


}
