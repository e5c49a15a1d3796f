/*
 * Reads the orientation code from GameConfig each time refresh runs and turns it into an
 * ActivityInfo request. The request is changed only when it differs from the current one.
 */
package com.draberel.klondike.solitaire.helper;

import android.content.pm.ActivityInfo;

import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.game.GameConfig;

/**
 * Applies the orientation lock of the settings to the activity.
 */
public class DisplayHelper {
    private final MainActivity activity;
    private final GameConfig config;

    public DisplayHelper(MainActivity activity, GameConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * 0 leaves the orientation free, 1 locks portrait, any other value landscape.
     */
    public void refresh() {
        int orientation = config.getOrientation();
        int requested;
        if (orientation == 0) {
            requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (orientation == 1) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // Skips setRequestedOrientation when nothing would change, since a change can restart the
        // activity for a configuration change.
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }
}
