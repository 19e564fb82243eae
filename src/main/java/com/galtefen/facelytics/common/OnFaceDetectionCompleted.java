/*
 * Callback giving a face detection result: a face count, or nothing found.
 */
package com.galtefen.facelytics.common;

public interface OnFaceDetectionCompleted {
	
	void onDetected(int nbFaces);
	
	void onNothing();

}
