package com.galtefen.noyau.capture.input;

import org.opencv.core.Mat;

public interface KCaptureInputListener {
    public void onCaptureViewStarted(int width, int height); // This method is invoked when camera preview has started
    public void onCaptureViewStopped(); // This method is invoked when camera preview has been stopped for some reasons
    public Mat onCaptureFrame(KInputFrame inputFrame); // This method is invoked when delivery of the frame needs to be done
}
