/*
 * Tests KCaptureCamera behind a SimpleCaptureManager, with ShadowCamera registering a back camera
 * as id 0 and a front camera as id 1. The config caps the size at 640 by 480 and starts with
 * autoRotate off. feed pushes synthetic NV21 frames through the shadow's preview callback until
 * four converted frames are in received. The tests check camera selection, preview size,
 * mirroring, turning for a portrait screen, and the cameraParam hook. They also cover the two
 * outcomes with no camera: the error handler when one is set, otherwise an alert dialog.
 */
package com.galtefen.noyau.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;

import com.galtefen.facelytics.all.FacelyticsUtils;
import com.galtefen.noyau.capture.input.KCaptureInputConfig;
import com.galtefen.noyau.capture.input.KInputCamId;
import com.galtefen.noyau.capture.input.impl.KCaptureCamera;
import com.galtefen.noyau.capture.manager.SimpleCaptureManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** Camera capture, Robolectric's camera shadow standing in for the device. */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class KCaptureCameraTest {

	private static final double[] WHITE = { 255, 255, 255, 255 };
	private static final double[] BLACK = { 0, 0, 0, 255 };

	private final List<Mat> received = new CopyOnWriteArrayList<>();
	private final KCaptureInputConfig config = new KCaptureInputConfig();
	private Activity activity;

	@Before
	public void setUp() {
		FacelyticsUtils.loadPlugin(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// These limits are what the back camera's preview size is checked against, 640 by 480.
		config.maxWidth = 640;
		config.maxHeight = 480;
		// With autoRotate off, frames keep the preview's orientation; the second test turns it on
		// later.
		config.autoRotate = false;
	}

	private SimpleCaptureManager<KCaptureCamera> start(KInputCamId id, KCaptureCamera.OnCameraConnectError onError) {
		SimpleCaptureManager<KCaptureCamera> manager = new SimpleCaptureManager<KCaptureCamera>() {
			@Override
			public KCaptureCamera initInput() {
				KCaptureCamera input = new KCaptureCamera();
				input.setConfig(config);
				input.setCameraIndex(id);
				input.setOnCameraConnectError(onError);
				return input;
			}

			@Override
			public void onCaptureToProcess(Mat mat) {
				received.add(mat.clone());
			}
		};
		manager.start(activity, null, true, true);
		return manager;
	}

	@Test
	public void backCameraPreviewFramesReachTheProcess() throws Exception {
		SimpleCaptureManager<KCaptureCamera> manager = start(KInputCamId.CAMERA_ID_BACK, null);
		Camera camera = manager.getInput().getCamera();
		// The back camera registered in setUp has id 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		assertEquals(480, camera.getParameters().getPreviewSize().height);

		Mat m = feed(camera, 640, 480);
		manager.stop();
		assertEquals(4, m.channels());
		// Row 240 is a middle row; column 0 lies in the white half (Y 235) and column 639 in the
		// black half (Y 16). A delta of 1 allows for rounding in the conversion.
		assertArrayEquals(WHITE, m.get(240, 0), 1);
		assertArrayEquals(BLACK, m.get(240, 639), 1);
	}

	@Test
	public void frontCameraMirrorsAndAutoRotateTurnsTheFrame() throws Exception {
		config.mirror = true;
		SimpleCaptureManager<KCaptureCamera> manager = start(KInputCamId.CAMERA_ID_FRONT, null);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Mat m = feed(manager.getInput().getCamera(), 640, 480);
		manager.stop();
		// The mirror swaps the halves, so black is now on the left.
		assertArrayEquals("mirrored", BLACK, m.get(240, 0), 1);
		assertArrayEquals("mirrored", WHITE, m.get(240, 639), 1);

		// portrait screen: the back camera's frame is turned by 90 degrees, no mirror
		config.autoRotate = true;
		received.clear();
		// CAMERA_ID_ANY resolves to the back camera, id 0, and the input reports that choice.
		manager = start(KInputCamId.CAMERA_ID_ANY, null);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(KInputCamId.CAMERA_ID_BACK, manager.getInput().getCameraIndex());
		// The 640 by 480 preview turned by 90 degrees gives 480 columns and 640 rows, with the
		// white left half at the top.
		m = feed(manager.getInput().getCamera(), 480, 640);
		manager.stop();
		assertArrayEquals("left half turned to the top", WHITE, m.get(0, 240), 1);
		assertArrayEquals(BLACK, m.get(639, 240), 1);
	}

	@Test
	public void cameraParamIsAppliedToTheParameters() throws Exception {
		// The hook sets a 320 by 240 preview size, and getRealWidth reports 320.
		config.cameraParam = (camera, params) -> params.setPreviewSize(320, 240);
		SimpleCaptureManager<KCaptureCamera> manager = start(KInputCamId.CAMERA_ID_BACK, null);
		assertEquals(320, manager.getInput().getRealWidth());
		assertEquals(240, feed(manager.getInput().getCamera(), 320, 240).rows());
		manager.stop();
	}

	@Test
	public void withoutCameraTheErrorHandlerIsCalledOrTheDialogShown() {
		// Clearing the camera info removes both cameras, so no camera can open.
		ShadowCamera.clearCameraInfo();
		AtomicInteger errors = new AtomicInteger();
		SimpleCaptureManager<KCaptureCamera> manager = start(KInputCamId.CAMERA_ID_ANY, errors::incrementAndGet);
		// With a handler set, it is called exactly once, no camera is kept, and no dialog is
		// shown.
		assertEquals(1, errors.get());
		assertNull(manager.getInput().getCamera());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		manager.stop();

		// Without a handler, a dialog saying the device "does not support camera" is shown
		// instead.
		start(KInputCamId.CAMERA_ID_ANY, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("does not support camera"));
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * Hands the camera NV21 preview frames (left half white, right half black) until four have
	 * reached the process, and returns the last: the worker reads the other buffer of its double
	 * buffer, one frame behind, so the first ones may still hold the empty buffer.
	 */
	private Mat feed(Camera camera, int cols, int rows) throws InterruptedException {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is a Y plane of width times height bytes followed by interleaved chroma of
		// half that size; for 640 by 480 that is 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Chroma bytes of 128 carry no colour, so each pixel's colour comes from its Y value
		// alone.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			// Each Y row is first filled with 16 (black), then its left half is overwritten with
			// 235 (white).
			Arrays.fill(frame, y * size.width, (y + 1) * size.width, (byte) 16);
			Arrays.fill(frame, y * size.width, y * size.width + size.width / 2, (byte) 235);
		}
		// Sends at most 100 frames, 30 ms apart, about three seconds, stopping once four have
		// arrived.
		for (int i = 0; i < 100 && received.size() < 4; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
			Thread.sleep(30);
		}
		Mat last = received.get(received.size() - 1);
		assertEquals(cols, last.cols());
		assertEquals(rows, last.rows());
		return last;
	}
}
