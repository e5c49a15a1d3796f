/*
 * The request code, result code and data are ignored. Settings are reloaded first, so the
 * following refreshes read current values.
 */
package com.draberel.klondike.solitaire.helper;

import android.content.Intent;

import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.game.GameConfig;

/**
 * Nothing in the app starts an activity for a result, so whatever returns may have changed the
 * settings: they are read again and applied.
 */
public class ActivityResultHandler {
    private final MainActivity activity;
    private final GameConfig config;

    public ActivityResultHandler(MainActivity activity, GameConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        config.reload();
        activity.applyClassSettings();
        activity.refreshHelperSet();
        activity.refreshView();
    }
}
