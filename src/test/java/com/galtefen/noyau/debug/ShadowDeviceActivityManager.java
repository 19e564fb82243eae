package com.galtefen.noyau.debug;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The test device's activity manager: Robolectric's shadow, which also answers the memory of each
 * process asked for (a 300 kB dalvik PSS), as a device's does. Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		// One entry per PID, in the same order; an empty array gives an empty result.
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			// Every process reports the same fixed dalvik PSS, in kB.
			infos[i].dalvikPss = 300;
		}
		return infos;
	}
}
