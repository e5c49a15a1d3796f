/*
 * Caches every setting in fields that reload fills from SharedPreferences. The getters never touch
 * storage, so a value stored by other code shows only after reload. The defaults are Draw 1, right
 * hand, time and moves shown, auto hint on, tap move on, sound "1" and orientation "0". put
 * methods commit synchronously before reloading, so the next getter already reflects the change.
 */
package com.draberel.klondike.solitaire.game;

import android.content.SharedPreferences;

/**
 * The player's settings from "user_setting", under the keys and defaults that CompatibleUtil
 * reads. Writing a setting through put stores it and reloads every field.
 */
public class GameConfig {
    public static final String KEY_DRAW3 = "draw3";
    public static final String KEY_LEFT_HAND = "leftHand";
    public static final String KEY_TIME_MOVES = "timemoves";
    public static final String KEY_AUTO_HINT = "autoHint";
    public static final String KEY_TAP_MOVE = "tapmove";
    public static final String KEY_SOUND = "sound_value";
    public static final String KEY_ORIENTATION = "orientation";

    private final SharedPreferences prefs;
    private boolean draw3;
    private boolean leftHand;
    private boolean timeMoves;
    private boolean autoHint;
    private boolean tapMove;
    private String sound;
    private String orientation;
    private String background;
    private String cardBack;

    /**
     * Private so that instances come only from load, which fills the fields before first use.
     */
    private GameConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static GameConfig load(SharedPreferences prefs) {
        GameConfig config = new GameConfig(prefs);
        config.reload();
        return config;
    }

    public void reload() {
        draw3 = prefs.getBoolean(KEY_DRAW3, false);
        leftHand = prefs.getBoolean(KEY_LEFT_HAND, false);
        timeMoves = prefs.getBoolean(KEY_TIME_MOVES, true);
        autoHint = prefs.getBoolean(KEY_AUTO_HINT, true);
        tapMove = prefs.getBoolean(KEY_TAP_MOVE, true);
        sound = prefs.getString(KEY_SOUND, "1");
        orientation = prefs.getString(KEY_ORIENTATION, "0");
        // These two settings use literal keys and have no setter here. Each value names a drawable
        // resource.
        background = prefs.getString("background", "desktopback17");
        cardBack = prefs.getString("cardback", "card_back25");
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
        reload();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
        reload();
    }

    public boolean isDraw3() {
        return draw3;
    }

    public boolean isLeftHand() {
        return leftHand;
    }

    public boolean isTimeMoves() {
        return timeMoves;
    }

    public boolean isAutoHint() {
        return autoHint;
    }

    public boolean isTapMove() {
        return tapMove;
    }

    public boolean isSoundOn() {
        // Any stored value other than "1", including "0", counts as off.
        return "1".equals(sound);
    }

    /**
     * 0 leaves the orientation free, 1 locks portrait, any other value locks landscape.
     */
    public int getOrientation() {
        try {
            // A value that is not numeric falls back to 0, the free orientation.
            return Integer.parseInt(orientation);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getBackground() {
        return background;
    }

    public String getCardBack() {
        return cardBack;
    }
}
