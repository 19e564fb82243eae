/*
 * Wraps android.util.Log behind one global switch, EASY_LOG, and adds memory, heap and CPU probes
 * for debugging. Static d/i/v/w/e methods log only while EASY_LOG is true. The if_ variants also
 * require Log.isLoggable for the tag and build their text lazily through ExtLog. Each constant
 * carries an Android priority, which record combines with a KDebugOption's level to decide whether
 * to print.
 */
package com.galtefen.noyau.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.galtefen.noyau.tools.KValidate;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Log réservées au debug
 *
 */
public enum KLog {
    /**
     * Constants and static methods share the names d, i, v, w and e, which Java keeps apart
     * because fields and methods live in separate namespaces.
     */
    d(android.util.Log.DEBUG),
    i(android.util.Log.INFO),
    v(android.util.Log.VERBOSE),
    w(android.util.Log.WARN),
    e(android.util.Log.ERROR);

    public static final String DEFAULT_TAG = "stdout";

    /**
     * Mutable global switch read on every call; IF lets callers skip building costly messages when
     * it is false.
     */
    public static boolean EASY_LOG = true;

    private final int logMode;

    public static boolean IF() {
        return EASY_LOG;
    }

    /**
     * ifLog is called only after both checks pass, so the message is never built for a filtered
     * tag. By Android default a tag's level is INFO, so if_d and if_v stay silent unless that
     * level is lowered.
     */
    public static void if_d(String tag, ExtLog extLog) {
        if (EASY_LOG && Log.isLoggable(tag, d.logMode)) {
            Log.d(tag, extLog.ifLog());
        }
    }

    public static void d(String tag, String text) {
        if (EASY_LOG) {
            Log.d(tag, text);
        }
    }

    public static void d(String tag, String text, Exception exp) {
        if (EASY_LOG) {
            Log.d(tag, text, exp);
        }
    }

    public static void if_i(String tag, ExtLog extLog) {
        if (EASY_LOG && Log.isLoggable(tag, i.logMode)) {
            Log.i(tag, extLog.ifLog());
        }
    }

    public static void i(String tag, String text) {
        if (EASY_LOG) {
        Log.i(tag, text);
        }
    }

    public static void i(String tag, String text, Exception exp) {
        if (EASY_LOG) {
        Log.i(tag, text, exp);
        }
    }

    public static void if_v(String tag, ExtLog extLog) {
        if (EASY_LOG && Log.isLoggable(tag, v.logMode)) {
            Log.v(tag, extLog.ifLog());
        }
    }

    public static void v(String tag, String text) {
        if (EASY_LOG) {
        Log.v(tag, text);
        }
    }

    public static void v(String tag, String text, Exception exp) {
        if (EASY_LOG) {
        Log.v(tag, text, exp);
        }
    }

    public static void if_w(String tag, ExtLog extLog) {
        if (EASY_LOG && Log.isLoggable(tag, w.logMode)) {
            Log.w(tag, extLog.ifLog());
        }
    }

    public static void w(String tag, String text) {
        if (EASY_LOG) {
        Log.w(tag, text);
        }
    }

    public static void w(String tag, String text, Exception exp) {
        if (EASY_LOG) {
        Log.w(tag, text, exp);
        }
    }

    public static void if_e(String tag, ExtLog extLog) {
        if (EASY_LOG && Log.isLoggable(tag, e.logMode)) {
            Log.e(tag, extLog.ifLog());
        }
    }

    public static void e(String tag, String text) {
        if (EASY_LOG) {
        Log.e(tag, text);
        }
    }

    public static void e(String tag, String text, Exception exp) {
        if (EASY_LOG) {
        Log.e(tag, text, exp);
        }
    }

    public interface ExtLog {
        String ifLog();
    } // KLog.ExtLog

    public interface ExtLogExp extends ExtLog {
        Exception ifExp();
    } // KLog.ExtLogExp


    KLog(int key) {
        this.logMode = key;
    }

    /**
     * Affichage du message selon l'option.
     *
     * @param option
     * @param message
     * @return False si le message n'est pas affiché
     */
    public boolean record(KDebugOption<?> option, String message) {
        return record(option, message, null);
    }


    /**
     * Affichage du message selon l'option.
     *
     * @param option
     * @param message
     * @return False si le message n'est pas affiché
     */
    public boolean record(KDebugOption<?> option, String message, Exception exp) {
        KValidate.notNull(option, KDebugOption.class.getName());

        // Only the v, w and e constants have a case; d and i always return false without logging.
        switch (logMode) {
            case android.util.Log.VERBOSE:
                if (option.getLevel().isAllowLogVerbose()) {
                    Log.v(option.getTagName(), message, exp);
                    return true;
                }
                break;
            case android.util.Log.WARN:
                if (option.getLevel().isAllowLogWarning()) {
                    Log.w(option.getTagName(), message, exp);
                    return true;
                }
                break;
            case android.util.Log.ERROR:
                if (option.getLevel().isAllowLogError()) {
                    Log.e(option.getTagName(), message, exp);
                    return true;
                }
                break;
        }

        return false;
    }

    public static String[] requestMemoryUsage(Activity activity) {
        // get memory info
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        List<String> infoLines = new ArrayList<>();

        infoLines.add(" memoryInfo.availMem " + memoryInfo.availMem);
        infoLines.add(" memoryInfo.lowMemory " + memoryInfo.lowMemory);
        infoLines.add(" memoryInfo.threshold " + memoryInfo.threshold);

        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        // TreeMap orders processes by pid, and a repeated pid keeps the last name seen.
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pids) {
            pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }

        Collection<Integer> keys = pidMap.keySet();

        for(int key : keys) {
            int pids1[] = new int[1];
            pids1[0] = key;
            // Memory is queried one pid at a time, so each resulting line pairs with its own pid.
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids1);
            for(android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
            {
                // Pss is in kilobytes, so it is scaled by 1024 before dividing by availMem in
                // bytes. For example, Pss 51200 gives 52,428,800 bytes, which against availMem
                // 1,048,576,000 yields 5.0, a share of available rather than total memory.
                infoLines.add((String.format("PID_%d [%s]", pids1[0],pidMap.get(pids1[0]))) + " PrivDirty: " + pidMemoryInfo.getTotalPrivateDirty() + " SharDirty: " + pidMemoryInfo.getTotalSharedDirty() + " Pss: " + pidMemoryInfo.getTotalPss() + " %: "
                        + ((pidMemoryInfo.getTotalPss() * 1024.0 / memoryInfo.availMem) * 100));
            }

        }

        return infoLines.toArray(new String[infoLines.size()]);
    }

    /**
     * Returns a fraction from 0 to 1, not a percentage, and blocks the caller for about 360 ms.
     */
    public static float requestCpuUsage(Activity activity) throws Exception {
        String tempString;
        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

        tempString = reader.readLine();

        // The aggregate line starts with "cpu" and two spaces, so toks[1] is empty and toks[2] to
        // toks[8] are user, nice, system, idle, iowait, irq and softirq; idle is kept apart from
        // the busy sum.
        String[] toks = tempString.split(" ");

        long idle1 = Long.parseLong(toks[5]);
        long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

        try {
            Thread.sleep(360);
        } catch (Exception e) {
            // An interrupt ends the wait early and sets the flag again; the shorter interval is
            // still measured.
            Thread.currentThread().interrupt();
        }

        reader.seek(0);
        tempString = reader.readLine();
        reader.close();

        toks = tempString.split(" ");

        long idle2 = Long.parseLong(toks[5]);
        long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

        float point = (float) (cpu2 + idle2 - (cpu1 + idle1));
        // Divides the busy delta by the total delta: busy 100 to 190 and idle 1000 to 1210 give 90
        // / 300 = 0.3. Two equal samples give 0/0, which is NaN for floats.
        return (float) (cpu2 - cpu1) / point;
    }

    /**
     * Returns the free share of the native heap as a whole percent: a size of 8,000,000 with
     * 6,000,000 allocated gives 25. A zero heap size gives NaN, which Math.round turns into 0.
     */
    public static float retrieveHeap() {
        long nativeHeap = Debug.getNativeHeapSize();
        long nativeHeapFree = nativeHeap - Debug.getNativeHeapAllocatedSize();

        double pourcent = ((double) nativeHeapFree / (double) nativeHeap) * 100;
        return Math.round(pourcent);
    }

    /**
     * Runs the same computation as retrieveHeap and logs it at info level with the free and total
     * byte counts.
     */
    public static void heapMem() {
        if (IF()) {
            long nativeHeap = Debug.getNativeHeapSize();
            long nativeHeapFree = nativeHeap - Debug.getNativeHeapAllocatedSize();

            double pourcent = ((double) nativeHeapFree / (double) nativeHeap) * 100;
            i("stdout", "Native Heap: " + Math.round(pourcent) + "%, " + nativeHeapFree + " / " + nativeHeap + "");
        }
    }
}
