package com.galtefen.facelytics.captchaface;

/**
 * Called for each recorded motion of a captcha scenario.
 */
public interface CaptchaOnFinished
{
	void onFinished(int code, int deltaTime, int currentTime);
}
