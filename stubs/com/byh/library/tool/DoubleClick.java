package com.byh.library.tool;

import android.os.SystemClock;

/** Stand-in for the base library's double-click guard. */
public class DoubleClick {

    private static final long MIN_INTERVAL = 500;
    private static long sLastClickTime;

    /** True when this click follows the last one within half a second; such a click is ignored. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long sinceLast = now - sLastClickTime;
        sLastClickTime = now;
        return sinceLast >= 0 && sinceLast < MIN_INTERVAL;
    }
}
