/*
 * Checks plugin loading and licence behaviour under Robolectric. setUp loads the plugin before
 * each test. The first test clears the private loaded flag by reflection so that loadPlugin runs
 * its copy step again, and shows that the asset zip is copied and unpacked into files/galtefen
 * only when the copy's MD5 differs. The three service constructors and requestAuth must each
 * refuse the keys given, and assertRefusal checks the shape of that refusal. The last test covers
 * the shared instance before any instance is created.
 */
package com.galtefen.facelytics.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.galtefen.facelytics.common.FacelyticsServiceNative.NotAllowedException;
import com.galtefen.facelytics.wrapper.WServiceNative;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plugin loading, the licence refusal of the three services, and the shared instance. */
@RunWith(RobolectricTestRunner.class)
public class FacelyticsPluginTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FacelyticsUtils.loadPlugin(app);
	}

	@Test
	public void loadPluginCopiesAndUnpacksAssetZipsOnlyWhenChanged() throws Exception {
		// the natives stay loaded for this class loader; only the "loaded once" flag is reset
		Field loaded = FacelyticsUtils.class.getDeclaredField("pluginLoaded");
		loaded.setAccessible(true);
		// The field is static, so the target object is null; clearing it makes the next loadPlugin
		// run its full path instead of returning early.
		loaded.setBoolean(null, false);

		FacelyticsUtils.loadPlugin(app);
		assertTrue(FacelyticsUtils.isPluginLoaded());
		File dir = new File(app.getFilesDir(), "galtefen");
		File zip = new File(dir, "facelytics_data.zip");
		File unpacked = new File(dir, "facelytics_face.json");
		assertTrue(zip.isFile());
		// The unpacked JSON comes from the asset zip, so its threads value of 2 shows the unpack
		// ran.
		assertTrue(read(unpacked).contains("\"threads\":2"));

		// unchanged MD5: the zip is neither copied nor unpacked again
		Files.write(unpacked.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
		loaded.setBoolean(null, false);
		FacelyticsUtils.loadPlugin(app);
		// The file still reads "edited", so nothing was unpacked: the copied zip's MD5 still
		// matched the asset's.
		assertEquals("edited", read(unpacked));

		// changed MD5: the asset replaces the copy and is unpacked again
		Files.write(zip.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
		// Overwriting the copy with other bytes changes its MD5, so this load copies the asset
		// again and unpacks it, which restores the threads value.
		loaded.setBoolean(null, false);
		FacelyticsUtils.loadPlugin(app);
		assertTrue(read(unpacked).contains("\"threads\":2"));
	}

	@Test
	public void cameraServiceIsRefusedByTheLicence() {
		try {
			new FacelyticsCameraServiceNative(app, null, "SOME-KEY");
			fail("the licence must refuse");
		} catch (NotAllowedException e) {
			assertRefusal(e.getLicenceResult());
		}
	}

	@Test
	public void bitmapServiceIsRefusedByTheLicence() {
		// An empty key and a null key must fail the same way as an ordinary key, as
		// NotAllowedException with a 403 result, not as another exception.
		for (String key : new String[] { "SOME-KEY", "", null }) {
			try {
				new FacelyticsBitmapServiceNative(app, "facelytics_face.json", key);
				fail("the licence must refuse " + key);
			} catch (NotAllowedException e) {
				assertRefusal(e.getLicenceResult());
			}
		}
	}

	@Test
	public void captchaServiceIsRefusedByTheLicence() {
		try {
			new FacelyticsCaptchaService(app, "SOME-KEY");
			fail("the licence must refuse");
		} catch (NotAllowedException e) {
			assertRefusal(e.getLicenceResult());
			// The exception message carries the licence result's success flag as text.
			assertTrue(e.getMessage().contains("Success: false"));
		}
	}

	@Test
	public void requestAuthReturnsTheRefusal() {
		assertRefusal(WServiceNative.requestAuth("SOME-KEY"));
	}

	@Test
	public void sharedInstanceIsAbsentUntilCreated() {
		assertFalse(FacelyticsUtils.isInit());
		try {
			FacelyticsUtils.getInstance();
			fail("no instance was created");
		} catch (FacelyticsUtils.InstanceNotInitException expected) {
		}
		// With no instance, pausing and destroying must not throw, and isInit stays false
		// afterwards.
		FacelyticsUtils.pauseInstance();
		FacelyticsUtils.destroyInstance();
		assertFalse(FacelyticsUtils.isInit());
	}

	/**
	 * A refusal is success false, error code 403 and a message starting with "Licence refused".
	 */
	private static void assertRefusal(WServiceNative.LicenceResult result) {
		assertFalse(result.success);
		assertEquals(403, result.errorCode);
		assertTrue(result.errorMessage.startsWith("Licence refused"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
