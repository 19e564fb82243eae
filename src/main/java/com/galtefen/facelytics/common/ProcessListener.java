/*
 * Callback that receives an OpenCV Mat frame and returns a boolean.
 */
package com.galtefen.facelytics.common;

import org.opencv.core.Mat;

public interface ProcessListener {
	
	public boolean process(Mat srcRgba);
}
