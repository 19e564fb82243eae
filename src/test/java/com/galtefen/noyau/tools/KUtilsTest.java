/*
 * Checks KUtils' device queries against Robolectric's shadows: permissions, network availability,
 * operator label, device model, the MD5 of a stream and SDK version thresholds. The SDK level is
 * changed by reflection on the static Build.VERSION.SDK_INT and put back in a finally block, so
 * later tests see the real value.
 */
package com.galtefen.noyau.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceStateIsReadFromTheHost() {
		// The test expects the application to hold the camera permission but not the audio one.
		assertTrue(KUtils.hasPermission(app, Manifest.permission.CAMERA));
		assertFalse(KUtils.hasPermission(app, Manifest.permission.RECORD_AUDIO));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric reports an active network by default; clearing it makes the check fail.
		assertTrue(KUtils.isNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(KUtils.isNetworkAvailable(app));

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setNetworkOperatorName("Orange");
		// The phone type in brackets, then the operator name.
		assertEquals("[GSM]Orange", KUtils.getOperator(app));

		assertFalse(KUtils.is_Nexus4Model());
		// Setting the model to "occam" turns the check true; the default model does not.
		ShadowBuild.setModel("occam");
		assertTrue(KUtils.is_Nexus4Model());
	}

	@Test
	public void md5AndApiChecks() {
		// The hex digest is expected in upper case: 32 digits for the 16 bytes.
		assertEquals("5D41402ABC4B2A76B9719D911017C592",
				KUtils.fileToMD5(new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8))));

		// True at the SDK level Robolectric runs the test on.
		assertTrue(KUtils.apiCheck_isGreaterThanOrEquals_21());
		int sdk = Build.VERSION.SDK_INT;
		try {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 14);
			assertTrue(KUtils.apiCheck_isGreaterThan_10());
			assertTrue(KUtils.apiCheck_isGreaterThanOrEquals_14());
			assertFalse(KUtils.apiCheck_isGreaterThanOrEquals_18());
			// At exactly 10 the strict greater-than check fails, whereas at 14 both the 10 and 14
			// checks passed and the 18 check did not.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
			assertFalse(KUtils.apiCheck_isGreaterThan_10());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
