/*
 * Runs KCaptureBitmap behind a SimpleCaptureManager whose onCaptureToProcess stores a clone of
 * each frame in received. await polls that list for a frame of a given size. The tests check that
 * submitted bitmaps arrive in order as 8-bit four-channel Mats, and that baseRotate of 90, 180 or
 * 270 turns a half red, half blue image. They also follow the manager's lifecycle: started with
 * processing off, enabled, paused, stopped, then restarted through update.
 */
package com.galtefen.noyau.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtefen.facelytics.all.FacelyticsUtils;
import com.galtefen.noyau.capture.input.KCaptureInputConfig;
import com.galtefen.noyau.capture.input.impl.KCaptureBitmap;
import com.galtefen.noyau.capture.manager.SimpleCaptureManager;
import com.galtefen.noyau.multiThread.KThreadExecutor;
import com.galtefen.noyau.multiThread.KThreadManager.KThreadManagerState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bitmap capture through a SimpleCaptureManager, as an app runs it. */
@RunWith(RobolectricTestRunner.class)
public class KCaptureBitmapTest {

	/**
	 * Expected pixel values as the Mat's channels, red in the first channel and alpha last.
	 */
	private static final double[] RED = { 255, 0, 0, 255 };
	private static final double[] BLUE = { 0, 0, 255, 255 };

	private final List<Mat> received = new CopyOnWriteArrayList<>();
	/**
	 * Each new input reads this shared config, so a baseRotate set before newManager applies to
	 * the next manager built.
	 */
	private final KCaptureInputConfig config = new KCaptureInputConfig();
	private Activity activity;

	@Before
	public void setUp() {
		FacelyticsUtils.loadPlugin(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private SimpleCaptureManager<KCaptureBitmap> newManager() {
		return new SimpleCaptureManager<KCaptureBitmap>() {
			@Override
			public KCaptureBitmap initInput() {
				KCaptureBitmap input = new KCaptureBitmap();
				input.setConfig(config);
				return input;
			}

			@Override
			public void onCaptureToProcess(Mat mat) {
				received.add(mat.clone());
			}
		};
	}

	@Test
	public void submittedBitmapsReachTheProcessInOrder() throws Exception {
		SimpleCaptureManager<KCaptureBitmap> manager = newManager();
		// The last flag enables capture to process; disabledProcessPauseStopAndUpdate passes false
		// to start with it off.
		manager.start(activity, null, true, true);
		manager.getInput().submit(bitmap(4, 2, Color.RED, Color.RED));
		Mat first = await(4, 2);
		manager.getInput().submit(bitmap(3, 5, Color.BLUE, Color.BLUE));
		await(3, 5);
		manager.stop();

		assertEquals(CvType.CV_8UC4, first.type());
		// Row 1, column 3 is the bottom-right pixel of the 4 by 2 red frame.
		assertArrayEquals(RED, first.get(1, 3), 0);
		boolean blueSeen = false;
		// Frames arrive in submit order: before the first 3-column frame every pixel is red, and
		// from it on every pixel is blue.
		for (Mat m : received) {
			blueSeen |= m.cols() == 3;
			assertArrayEquals(blueSeen ? BLUE : RED, m.get(0, 0), 0);
		}
	}

	@Test
	public void baseRotationTurnsOrFlipsTheFrame() throws Exception {
		// Each case is an angle and the expected columns and rows. 90 and 270 turn the 4 by 2
		// bitmap into 2 by 4, and 180 keeps 4 by 2.
		int[][] cases = { { 90, 2, 4 }, { 180, 4, 2 }, { 270, 2, 4 } };
		// With red on the left, 90 brings the bottom-left red pixel to the first position and the
		// top-right blue pixel to the last, which is a clockwise turn. 270 and 180 both start with
		// blue and end with red.
		double[][][] corners = { { RED, BLUE }, { BLUE, RED }, { BLUE, RED } }; // first pixel, last pixel
		for (int i = 0; i < cases.length; i++) {
			config.baseRotate = cases[i][0];
			// The 90 and 270 cases give frames of the same size, so the list is cleared or await
			// could return the previous case's frame.
			received.clear();
			SimpleCaptureManager<KCaptureBitmap> manager = newManager();
			manager.start(activity, null, true, true);
			manager.getInput().submit(bitmap(4, 2, Color.RED, Color.BLUE)); // left half red, right half blue
			Mat m = await(cases[i][1], cases[i][2]);
			manager.stop();
			assertArrayEquals("first pixel at " + cases[i][0], corners[i][0], m.get(0, 0), 0);
			assertArrayEquals("last pixel at " + cases[i][0], corners[i][1], m.get(m.rows() - 1, m.cols() - 1), 0);
		}
	}

	@Test
	public void disabledProcessPauseStopAndUpdate() throws Exception {
		SimpleCaptureManager<KCaptureBitmap> manager = newManager();
		manager.start(activity, null, true, false);
		manager.getInput().submit(bitmap(4, 2, Color.RED, Color.RED));
		// Waits 200 ms so that a frame would have arrived if processing were on.
		Thread.sleep(200);
		assertTrue("capture to process is disabled", received.isEmpty());

		manager.getControler().enableCaptureToProcess();
		await(4, 2);
		manager.pause();
		// After pause the input is no longer ready to draw and processing is off again.
		assertFalse("the worker thread has ended", manager.getInput().isReadyToDraw());
		assertFalse(manager.getControler().isCaptureToProcess());
		assertEquals(KThreadManagerState.PAUSED, manager.getManager().getState());

		manager.stop();
		assertEquals(KThreadManagerState.STOPPED, manager.getManager().getState());
		// After stop every executor is interrupted and unavailable.
		for (KThreadExecutor e : manager.getManager().getExecutor()) {
			assertTrue(e.isInterrupted());
			assertFalse(e.isAvailable());
		}

		// update restarts the same manager: it is STARTED, the input is ready to draw, and new
		// frames reach the process again.
		manager.update(activity, null, true, true);
		assertEquals(KThreadManagerState.STARTED, manager.getManager().getState());
		assertTrue(manager.getInput().isReadyToDraw());
		manager.getInput().submit(bitmap(3, 5, Color.BLUE, Color.BLUE));
		assertArrayEquals(BLUE, await(3, 5).get(0, 0), 0);
		manager.stop();
	}

	/** A bitmap whose left half has one colour and right half the other. */
	static Bitmap bitmap(int w, int h, int left, int right) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// x < w / 2 gives the left colour to columns 0 and 1 when w is 4, but only to
				// column 0 when w is 3.
				b.setPixel(x, y, x < w / 2 ? left : right);
			}
		}
		return b;
	}

	private Mat await(int cols, int rows) throws InterruptedException {
		// Polls up to 300 times at 10 ms, about three seconds, then fails with the frames
		// received.
		for (int i = 0; i < 300; i++) {
			for (Mat m : received) {
				if (m.cols() == cols && m.rows() == rows) {
					return m;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + cols + "x" + rows + " frame in " + received);
	}
}
