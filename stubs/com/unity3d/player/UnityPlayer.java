/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), the host that
 * CropActivity messages. No engine runs here: the message is written to the log.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Unity's own method would call method on the scene object named gameObject. Here the call
     * only yields the log line that CropActivityTest matches.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
