/*
 * Tests WData, the engine data object that setUp builds on the plugin's unpacked directory. Events
 * reach an OnFaceListener on its own thread, so the tests poll through await. One test pushes a
 * frame through an anonymous WServiceNative that shares this WData. Another submits hand-written
 * engine JSON to check how FacelyticsFaceEvent parses each block and what it returns for blocks,
 * ids and indexes that are absent. The last checks adding and removing session-lock listeners.
 */
package com.galtefen.facelytics.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtefen.facelytics.all.FacelyticsUtils;
import com.galtefen.facelytics.events.FacelyticsFaceEvent;
import com.galtefen.facelytics.events.FacelyticsFaceEvent.EmotionType;
import com.galtefen.facelytics.events.FacelyticsFaceEvent.Face;
import com.galtefen.facelytics.events.FacelyticsFaceEvent.GenderType;
import com.galtefen.facelytics.events.OnFaceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Engine data: face events reaching their listeners, and the session lock. */
@RunWith(RobolectricTestRunner.class)
public class WDataTest {

	private WData data;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		FacelyticsUtils.loadPlugin(app);
		// The assets path is files/galtefen with a trailing separator.
		data = new WData(app.getFilesDir() + File.separator + "galtefen" + File.separator, null);
	}

	@Test
	public void collectDataBringsTheEngineEventToTheListener() throws Exception {
		OnFaceListener listener = new OnFaceListener();
		data.addListenerOnEvent(listener);
		data.collectData();
		FacelyticsFaceEvent event = await(listener, null);
		// Before any frame is processed, the collected event has no faces and a frame width of 0,
		// and its timestamp is within 60 seconds of now.
		assertEquals(0, event.getFacesCount());
		assertEquals(Integer.valueOf(0), event.getFrameWidth());
		assertTrue(Math.abs(System.currentTimeMillis() - event.getTimestamp()) < 60000);

		// a frame submitted by a service on this data sets the event's frame size
		WServiceNative service = new WServiceNative(data.getAssetsPath()) {
			@Override
			public WData initData() {
				return data;
			}

			@Override
			public LicenceWrapper getLicenceWrapper() {
				return null;
			}
		};
		// Mat takes rows then columns, so this 3 by 4 frame appears in the event as width 4 and
		// height 3.
		assertTrue(service.process(new Mat(3, 4, CvType.CV_8UC4)));
		data.collectData();
		// Passing the previous event makes await wait for a new event object instead of returning
		// the old one.
		event = await(listener, event);
		assertEquals(Integer.valueOf(4), event.getFrameWidth());
		assertEquals(Integer.valueOf(3), event.getFrameHeight());
		service.release();
	}

	@Test
	public void faceEventParsesEveryBlockOfTheEngineJson() throws Exception {
		// Each landmark object of x and y becomes a pair of doubles in data_landmarks_value.
		String landmarks = "\"data_landmarks_size\":2,\"data_landmarks_value\":[{\"x\":1.5,\"y\":2.5},{\"x\":3,\"y\":4}]";
		String face0 = "{\"id\":7,"
				+ "\"extract\":{\"capture_counter\":1,\"capture_max\":5,\"large_cropped_path\":\"/l.png\",\"current_cropped_path\":\"/c.png\",\"processed_cropped_path\":\"/p.png\",\"code_crypt\":9},"
				+ "\"position\":{\"landmarks_detected\":true,\"timestamp\":11,\"x\":10,\"y\":20,\"width\":30,\"height\":40,\"rotation\":0.5,\"orientation_x\":0.1,\"orientation_y\":0.2,\"distance_ratio\":0.9," + landmarks + "},"
				+ "\"eyes\":{\"left_dir\":0.3,\"right_dir\":0.4,\"left_wink\":true,\"right_wink\":false},"
				+ "\"gender\":{\"actif\":true,\"timestamp\":12,\"count_male\":3,\"count_female\":1,\"count_total\":4},"
				+ "\"glass\":{\"actif\":true,\"timestamp\":13,\"has_glasses\":true},"
				+ "\"emotion\":{\"actif\":true,\"timestamp\":14,\"current\":1,\"average\":3},"
				+ "\"age\":{\"actif\":true,\"timestamp\":15,\"current\":31.5,\"average\":30},"
				+ "\"motion\":{\"actif\":true,\"timestamp\":16,\"screen_distance\":0.7,\"displacement_vector\":{\"x\":-2,\"y\":5}}}";
		// face1 to face3 carry only gender counts. With face0's counts, they show how the current
		// gender is chosen: 3 male of 4 gives male, 1 male to 2 female gives female, a 2 to 2 tie
		// is undetermined, and a total of 0 is undetermined.
		String face1 = "{\"id\":8,\"gender\":{\"count_male\":1,\"count_female\":2,\"count_total\":3}}";
		String face2 = "{\"gender\":{\"count_male\":2,\"count_female\":2,\"count_total\":4}}";
		String face3 = "{\"gender\":{\"count_male\":2,\"count_female\":0,\"count_total\":0}}";
		OnFaceListener listener = new OnFaceListener();
		data.addListenerOnEvent(listener);
		data.submitEvent("{\"timestamp\":99,\"frame_width\":640,\"frame_height\":480,\"faces\":[" + face0 + "," + face1 + "," + face2 + "," + face3 + "]}");
		FacelyticsFaceEvent event = await(listener, null);

		assertEquals(4, event.getFacesCount());
		assertEquals(Long.valueOf(99), event.getTimestamp());
		assertEquals(Integer.valueOf(480), event.getFrameHeight());
		Face f = event.getFaces()[0];
		assertEquals(Integer.valueOf(7), f.id);
		assertEquals(5, f.extract.capture_max);
		assertEquals("/p.png", f.extract.processed_cropped_path);
		assertTrue(f.position.landmarks_detected);
		assertEquals(40, f.position.height);
		assertArrayEquals(new double[] { 1.5, 2.5 }, f.position.data_landmarks_value[0], 0);
		assertArrayEquals(new double[] { 3, 4 }, f.position.data_landmarks_value[1], 0);
		assertTrue(f.eyes.left_wink);
		assertFalse(f.eyes.right_wink);
		assertEquals(GenderType.male, f.gender.current);
		assertTrue(f.glass.hasGlasses);
		// Emotion codes 1 and 3 map to happy and surprise.
		assertEquals(EmotionType.happy, f.emotion.current);
		assertEquals(EmotionType.surprise, f.emotion.average);
		assertEquals(31.5, f.age.current, 0);
		// The displacement vector keeps its sign, -2 on x.
		assertEquals(-2, f.motion.displacement_vector.x, 0);
		assertEquals(5, f.motion.displacement_vector.y, 0);

		assertEquals(GenderType.female, event.getGender(1).current);
		assertEquals(GenderType.undetermined, event.getGender(2).current);
		assertEquals(GenderType.undetermined, event.getGender(3).current);
		// face1 has no position block and face2 has no id, so both read as null. Index 4 is past
		// the last face and -1 is before the first, and both return null instead of throwing.
		assertNull(event.getPosition(1));
		assertNull(event.getFace(2).id);
		assertNull(event.getFace(4));
		assertNull(event.getAge(-1));
	}

	@Test
	public void sessionLockReachesEveryListenerAddedAndNotOneRemoved() {
		List<String> calls = new ArrayList<>();
		WData.OnSessionLock first = () -> calls.add("first");
		WData.OnSessionLock removed = () -> calls.add("removed");
		data.addListenerSessionLock(first);
		data.addListenerSessionLock(removed);
		data.addListenerSessionLock(() -> calls.add("third"));
		data.rmvListenerSessionLock(removed);
		// The lock reaches the remaining listeners in the order they were added; the removed one
		// is not called.
		data.submitSessionLock("locked");
		assertEquals(List.of("first", "third"), calls);
	}

	/** The listener runs on its own thread: waits for an event other than the previous one. */
	private static FacelyticsFaceEvent await(OnFaceListener listener, FacelyticsFaceEvent previous) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds. The previous event is compared by
		// reference, so only a new object ends the wait.
		for (int i = 0; i < 500 && (listener.getEvent() == null || listener.getEvent() == previous); i++) {
			Thread.sleep(10);
		}
		assertNotNull(listener.getEvent());
		return listener.getEvent();
	}
}
