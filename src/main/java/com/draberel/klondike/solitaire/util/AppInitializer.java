/*
 * Runs start-up work once per process. The static flag blocks repeats; then the session is
 * counted, and the first-start time is stored if none is there yet.
 */
package com.draberel.klondike.solitaire.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.draberel.klondike.solitaire.data.stats.SessionCounter;

/**
 * What the app does once at start: counts the session and notes the first start's time under
 * "firstin". A recreated activity is the same start.
 */
public class AppInitializer {
    private static boolean started;

    public static void init(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        SessionCounter.increment(activity);
        SharedPreferences prefs = activity.getSharedPreferences("user_setting", Activity.MODE_PRIVATE);
        // Zero stands for not yet stored. commit writes synchronously, so the value is on disk
        // before init returns.
        if (prefs.getLong("firstin", 0) == 0) {
            prefs.edit().putLong("firstin", System.currentTimeMillis()).commit();
        }
    }
}
