/*
 * Runs the SDK in the order an app would. It loads the plugin and tries to create the camera
 * service with a key, printing the refusal message if the licence refuses it. It then builds
 * engine data on the unpacked directory and registers a face listener. Finally it asks for data
 * and polls for the event before printing its timestamp, frame size and face count and releasing
 * the data.
 */
package com.galtefen.facelytics.example;

import android.app.Activity;
import android.app.Application;

import com.galtefen.facelytics.all.FacelyticsCameraServiceNative;
import com.galtefen.facelytics.all.FacelyticsUtils;
import com.galtefen.facelytics.common.FacelyticsServiceNative.NotAllowedException;
import com.galtefen.facelytics.events.FacelyticsFaceEvent;
import com.galtefen.facelytics.events.OnFaceListener;
import com.galtefen.facelytics.wrapper.WData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example, not part of the test suite: what an app does with the SDK, Robolectric playing the host
 * (an Application and an Activity). Run it with: mvn -B -q test -Dtest=FacelyticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class FacelyticsExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		FacelyticsUtils.loadPlugin(app);
		File files = new File(app.getFilesDir(), "galtefen");
		// Listing files/galtefen shows what loadPlugin copied and unpacked there.
		System.out.println("1. loadPlugin: loaded=" + FacelyticsUtils.isPluginLoaded() + ", files/galtefen=" + String.join(",", files.list()));

		try {
			new FacelyticsCameraServiceNative(activity, null, "MY-LICENCE-KEY");
			System.out.println("2. camera service created");
		} catch (NotAllowedException e) {
			System.out.println("2. camera service: " + e.getMessage());
		}

		// The assets path must end with a separator, built the same way as in WDataTest.
		WData data = new WData(files.getPath() + File.separator, null);
		OnFaceListener listener = new OnFaceListener();
		data.addListenerOnEvent(listener);
		data.collectData();
		// The listener receives the event on another thread, so the loop polls up to 500 times at
		// 10 ms, about five seconds.
		for (int i = 0; i < 500 && listener.getEvent() == null; i++) {
			Thread.sleep(10);
		}
		FacelyticsFaceEvent event = listener.getEvent();
		System.out.println("3. face event: timestamp=" + event.getTimestamp() + ", frame=" + event.getFrameWidth() + "x"
				+ event.getFrameHeight() + ", faces=" + event.getFacesCount());
		// The data is released once the event has been read.
		data.release();
	}
}
