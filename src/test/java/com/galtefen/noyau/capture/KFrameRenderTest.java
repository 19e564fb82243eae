/*
 * Checks how KFrameRender scales an OpenCV frame onto a surface under Robolectric, reading the
 * results two ways. One is the draw hooks, which record the Mat handed in and the scale and corner
 * coordinates chosen. The other is the pixels of a 100x100 bitmap behind a fake SurfaceHolder.
 * Each test calls update with the frame size and rotation before draw, since the tests expect draw
 * to skip a Mat that does not match that size. One test checks that the canvas is unlocked even
 * when the cached bitmap is recycled between lock and drawing, and another builds
 * KNativeCameraView through both constructors.
 */
package com.galtefen.noyau.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.galtefen.facelytics.all.FacelyticsUtils;
import com.galtefen.noyau.capture.input.KFrameRender;
import com.galtefen.noyau.capture.input.KNativeCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Frame render view and native camera view. */
@RunWith(RobolectricTestRunner.class)
public class KFrameRenderTest {

	private Context context;

	@Before
	public void setUp() {
		// The application context; every render and view in these tests is built on it.
		context = RuntimeEnvironment.getApplication();
		FacelyticsUtils.loadPlugin(RuntimeEnvironment.getApplication());
	}

	/** The host's part: a surface whose canvas draws on a 100x100 bitmap. */
	static class TestRender extends KFrameRender {
		/**
		 * Pixels drawn on the surface end up here, and the tests read them with getPixel; pixels
		 * never drawn stay transparent, since a new ARGB_8888 bitmap starts all zero.
		 */
		final Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		private SurfaceHolder holder;
		/**
		 * Set by the canvas hook as {scale, x1, y1, x2, y2}; it keeps its old value if draw never
		 * reaches the hook, which one test uses by clearing it to null first.
		 */
		double[] bounds;
		Mat preRendered;

		TestRender(Context context) {
			super(context, null);
			// Keeps the Mat passed to the mat hook, so a test can check that draw hands over the
			// very same instance.
			setOnMatRenderDraw(mat -> preRendered = mat);
			// Records the scale and the drawn rectangle's two corners, in surface pixels, as
			// chosen for the current surface frame.
			setOnCanvasRenderDraw((canvas, paint, scale, x1, y1, x2, y2) -> bounds = new double[] { scale, x1, y1, x2, y2 });
		}

		@Override
		public SurfaceHolder getHolder() {
			// Created once and kept, so every call returns the same holder.
			if (holder == null) {
				holder = new ShadowSurfaceView.FakeSurfaceHolder() {
					@Override
					public Canvas lockCanvas() {
						// Each lock gives a fresh Canvas, always over screen, so whatever draw
						// paints is kept between locks.
						return new Canvas(screen);
					}

					@Override
					public Rect getSurfaceFrame() {
						// The 100x100 frame that the fit and crop scales are computed against.
						return new Rect(0, 0, 100, 100);
					}
				};
			}
			return holder;
		}
	}

	@Test
	public void drawFitsOrFillsTheFrameOnTheSurface() {
		TestRender render = new TestRender(context);
		Mat red = new Mat(2, 4, CvType.CV_8UC4, new Scalar(255, 0, 0, 255));
		// A frame 4 wide by 2 high, not rotated. Fitting gives scale min(100/4, 100/2) = 25 and an
		// image 100x50 centered at y (100-50)/2 = 25, hence {25, 0, 25, 100, 75}.
		render.update(4, 2, false);
		render.draw(red, 10, 5);
		assertSame(red, render.preRendered);
		assertArrayEquals(new double[] { 25, 0, 25, 100, 75 }, render.bounds, 0);
		// (50, 50) lies inside the fitted band from y 25 to 75, and (50, 10) lies above it.
		assertEquals(Color.RED, render.screen.getPixel(50, 50));
		assertEquals(Color.TRANSPARENT, render.screen.getPixel(50, 10));

		// Cropping takes the larger scale, max(25, 50) = 50. The image grows to 200x100 and
		// centers at x (100-200)/2 = -50, so it overflows both sides and now covers (50, 10).
		render.setCenterCropped(true);
		render.draw(red, 10, 5);
		assertArrayEquals(new double[] { 50, -50, 0, 150, 100 }, render.bounds, 0);
		assertEquals(Color.RED, render.screen.getPixel(50, 10));
	}

	@Test
	public void rotatedUpdateSwapsTheCacheAndAMisfitMatIsNotDrawn() {
		TestRender render = new TestRender(context);
		// Rotated, the cache becomes 2 wide by 4 high, so the 4-row, 2-column Mat fits. Scale
		// min(100/2, 100/4) = 25 gives 50x100 centered at x 25, hence {25, 25, 0, 75, 100}.
		render.update(4, 2, true);
		render.draw(new Mat(4, 2, CvType.CV_8UC4, new Scalar(0, 0, 255, 255)), 10, 5);
		assertArrayEquals(new double[] { 25, 25, 0, 75, 100 }, render.bounds, 0);
		assertEquals(Color.BLUE, render.screen.getPixel(50, 50));

		// Cleared so that a skipped draw shows up as bounds still being null.
		render.bounds = null;
		// A 2-row, 4-column Mat no longer matches the rotated 2x4 cache, so no hook fires and no
		// red reaches the center.
		render.draw(new Mat(2, 4, CvType.CV_8UC4, new Scalar(255, 0, 0, 255)), 10, 5);
		assertEquals(null, render.bounds);
		assertFalse(Color.RED == render.screen.getPixel(50, 50));
	}

	@Test
	public void aBitmapRecycledWhileDrawingStillUnlocksTheSurface() {
		List<String> surface = new ArrayList<>();
		TestRender render = new TestRender(context) {
			@Override
			public SurfaceHolder getHolder() {
				// A new holder on each call, whose lock and unlock log into surface so the test
				// can check they pair up.
				return new ShadowSurfaceView.FakeSurfaceHolder() {
					@Override
					public Canvas lockCanvas() {
						surface.add("lock");
						// another thread recycles the cache bitmap once it was checked
						ReflectionHelpers.<WeakReference<Bitmap>>getField(render(), "mCacheBitmap").get().recycle();
						return new Canvas(screen);
					}

					@Override
					public void unlockCanvasAndPost(Canvas canvas) {
						surface.add("unlock");
					}
				};
			}

			// Hands the render itself to the holder's methods, since inside the anonymous holder
			// this refers to the holder.
			KFrameRender render() {
				return this;
			}
		};
		render.update(4, 2, false);
		render.draw(new Mat(2, 4, CvType.CV_8UC4, new Scalar(255, 0, 0, 255)), 10, 5);
		// Unlock is expected after lock even though the bitmap to draw was recycled in between.
		assertEquals(List.of("lock", "unlock"), surface);
	}

	@Test
	public void nativeCameraViewIsCreatedFromCodeAndFromAttributes() {
		// Covers the camera-id path and the inflation path with an empty attribute set; both must
		// yield a holder.
		assertNotNull(new KNativeCameraView(context, 0).getHolder());
		assertNotNull(new KNativeCameraView(context, Robolectric.buildAttributeSet().build()).getHolder());
	}
}
