package com.galtefen.facelytics.captchaface;

/**
 * Called when a captcha scenario can not be submitted.
 */
public interface CaptchaOnFailed
{
	void onFailed(int errorCode);
}
