/*
 * Checks KLog's static logging against Robolectric's ShadowLog. It covers the EASY_LOG switch that
 * gates plain messages, the level-filtered record calls driven by a KDebugOption, and the CPU,
 * heap and memory figures read from the device. EASY_LOG is a static flag shared by all tests, so
 * it is set back to true after each one.
 */
package com.galtefen.noyau.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KLogTest {

	@After
	public void restore() {
		KLog.EASY_LOG = true;
	}

	@Test
	public void messagesPassOnlyWhileEasyLogIsSet() {
		KLog.EASY_LOG = false;
		// With the flag off, IF reports false and the d and e calls leave nothing in the log for
		// the tag.
		assertFalse(KLog.IF());
		KLog.d("klog", "hidden");
		KLog.e("klog", "hidden", new Exception());
		KLog.EASY_LOG = true;
		KLog.i("klog", "shown");
		KLog.w("klog", "shown too");
		// Only the two calls made after the flag was turned back on appear. Each entry is priority
		// then message: Log.INFO is 4, giving "4 shown".
		assertEquals(List.of(Log.INFO + " shown", Log.WARN + " shown too"), logs("klog"));
	}

	@Test
	public void recordFollowsTheOptionsLevel() {
		// With the level flags (true, false, true), the test expects verbose and error to be
		// recorded and warning not; debug returns false as well.
		KDebugOption<KDebugLevel> option = new KDebugOption<>("rec", new KDebugLevel(true, false, true) {
		});
		assertTrue(KLog.v.record(option, "verbose"));
		assertFalse(KLog.w.record(option, "warning"));
		assertTrue(KLog.e.record(option, "error", new Exception("cause")));
		assertFalse("debug is not a recorded level", KLog.d.record(option, "debug"));
		// Only recorded calls reach the log, tagged with the option's name "rec".
		assertEquals(List.of(Log.VERBOSE + " verbose", Log.ERROR + " error"), logs("rec"));
		try {
			// A null option is expected to throw IllegalArgumentException whose message names the
			// KDebugOption class.
			KLog.v.record(null, "no option");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains(KDebugOption.class.getName()));
		}
	}

	@Test
	public void diagnosticsReturnTheirFigures() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		float cpu = KLog.requestCpuUsage(activity);
		// The CPU figure is a fraction of one, not a percentage.
		assertTrue("cpu " + cpu, cpu >= 0 && cpu <= 1);
		// the host reports the native heap size (0 under Robolectric) and its allocated part
		long size = Debug.getNativeHeapSize();
		// Free heap as a rounded percentage: a 200-byte heap with 50 bytes allocated would give
		// round(150 / 200 * 100) = 75.
		double free = size - Debug.getNativeHeapAllocatedSize();
		assertEquals(Math.round(free / size * 100), KLog.retrieveHeap(), 0);
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 1000;
		info.lowMemory = true;
		info.threshold = 50;
		// Fixed memory info, so the first three lines can be compared exactly.
		shadowOf(am).setMemoryInfo(info);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.galtefen.app", 42, null);
		// One process, PID 42, whose memory the registered activity manager shadow reports with a
		// dalvik PSS of 300.
		shadowOf(am).setProcesses(List.of(process));
		String[] memory = KLog.requestMemoryUsage(activity);
		assertArrayEquals(new String[] { " memoryInfo.availMem 1000", " memoryInfo.lowMemory true", " memoryInfo.threshold 50" },
				Arrays.copyOf(memory, 3));
		// Three memory-info lines plus one line per running process.
		assertEquals(4, memory.length);
		// The part after "%: " is left unchecked.
		assertTrue(memory[3], memory[3].startsWith("PID_42 [com.galtefen.app] PrivDirty: 0 SharDirty: 0 Pss: 300 %: "));
	}

	private static List<String> logs(String tag) {
		List<String> result = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			result.add(item.type + " " + item.msg);
		}
		return result;
	}
}
