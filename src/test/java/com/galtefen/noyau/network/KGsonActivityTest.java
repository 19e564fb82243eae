/*
 * Checks that KGsonActivity ties its SpiceManager to the activity lifecycle. After onStart the
 * manager is started and bound to GsonSpringAndroidSpiceService; after onStop it is stopped and
 * unbound. Robolectric's bindService is wired to the real service's binder, and a cache query is
 * sent through the manager to show that the binding carries requests.
 */
package com.galtefen.noyau.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.octo.android.robospice.GsonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KGsonActivityTest {

	@Test
	public void spiceManagerBindsTheGsonServiceOnStartAndStopsOnStop() throws Exception {
		// the host's part: binding runs the real service declared in the manifest
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, GsonSpringAndroidSpiceService.class);
		GsonSpringAndroidSpiceService service = Robolectric.buildService(GsonSpringAndroidSpiceService.class, intent).create().get();
		ShadowApplication host = shadowOf(app);
		// Makes binding to this component deliver the binder of the service built above.
		host.setComponentNameAndServiceForBindService(new ComponentName(app, GsonSpringAndroidSpiceService.class), service.onBind(intent));

		ActivityController<KGsonActivity> controller = Robolectric.buildActivity(KGsonActivity.class).create().start();
		SpiceManager spiceManager = controller.get().getSpiceManager();
		assertTrue(spiceManager.isStarted());
		// a cache query reaches the bound service and comes back
		Future<Boolean> inCache = spiceManager.isDataInCache(String.class, "key", 0);
		// Answers come back through the main looper, so it is idled between polls, for up to 500
		// rounds of 10 ms.
		for (int i = 0; i < 500 && !inCache.isDone(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(inCache.get());
		assertEquals(1, host.getBoundServiceConnections().size());
		// Besides binding, the service was also started, as the one started intent recorded for it
		// shows.
		assertEquals(GsonSpringAndroidSpiceService.class.getName(), host.getNextStartedService().getComponent().getClassName());

		controller.stop();
		// Unbinding is asynchronous too, so the loop idles the looper until a connection is
		// reported unbound.
		for (int i = 0; i < 500 && host.getUnboundServiceConnections().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(spiceManager.isStarted());
		assertEquals(1, host.getUnboundServiceConnections().size());
	}
}
