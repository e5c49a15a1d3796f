/*
 * Stand-in for the obfuscated logging library that MainActivity calls (org.a.a.d.f), which no
 * served package holds: it logs the lifecycle event it is given.
 */
package org.a.a.d;

import android.util.Log;

public class f {
    public static final String TAG = "Lifecycle";

    public static void d(String event) {
        Log.d(TAG, event);
    }
}
