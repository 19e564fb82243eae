package com.galtefen.noyau.capture;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The test device's camera: Robolectric's camera shadow, whose parameters also report a focal
 * length as a device's do. Registered for every test in robolectric.properties.
 */
@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters params = super.getParameters();
		// Set only when absent, so a focal length a test has set itself is kept.
		if (params.get("focal-length") == null) {
			params.set("focal-length", "4.2");
		}
		return params;
	}
}
