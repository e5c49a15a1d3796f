/*
 * Keeps the launch count in a static field set by increment, so getCount reflects only the current
 * process. The stored value is read, raised by one and written back.
 */
package com.draberel.klondike.solitaire.data.stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts app starts in "LAUNCH_CNT" of "user_setting", the value CompatibleUtil.getLaunchCount
 * reads.
 */
public class SessionCounter {
    private static int count;

    /**
     * Called once per app start; returns the new count.
     */
    public static int increment(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_setting", 0);
        count = sp.getInt("LAUNCH_CNT", 0) + 1;
        // apply writes in the background. The returned count is already in memory.
        sp.edit().putInt("LAUNCH_CNT", count).apply();
        return count;
    }

    /**
     * 0 until increment has run in this process.
     */
    public static int getCount() {
        return count;
    }
}
