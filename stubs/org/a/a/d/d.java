/*
 * Stand-in for the obfuscated logging library that MainActivity calls (org.a.a.d.d), which no
 * served package holds: it marks in the lifecycle log that a configuration change starts.
 */
package org.a.a.d;

import android.util.Log;

public class d {
    public static void a() {
        Log.d(f.TAG, "configurationChange");
    }
}
