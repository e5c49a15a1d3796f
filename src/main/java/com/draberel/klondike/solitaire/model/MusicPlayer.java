/*
 * Holds one SoundPool and the tone's id in static fields shared by all activities, behind
 * synchronized methods. init must run before play can sound. play checks the last GameConfig
 * handed over and the paused flag.
 */
package com.draberel.klondike.solitaire.model;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.game.GameConfig;

/**
 * Plays the short move tone, when the sound setting is on and the activity is not paused.
 */
public final class MusicPlayer {
    private static SoundPool pool;
    private static Context appContext;
    private static GameConfig config;
    private static int toneId;
    private static boolean paused;

    private MusicPlayer() {
    }

    /**
     * Loads the tone once per application; a new activity only hands over its settings.
     */
    public static synchronized void init(Context context, GameConfig gameConfig) {
        config = gameConfig;
        Context app = context.getApplicationContext();
        // Same application context and a pool already made: only the config above is replaced.
        if (pool != null && app == appContext) {
            return;
        }
        if (pool != null) {
            // A pool made for another context is released before a new one is made.
            pool.release();
        }
        appContext = app;
        pool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // SoundPool loads asynchronously, so a play call before loading ends makes no sound.
        toneId = pool.load(app, R.raw.tone, 1);
    }

    public static synchronized void play() {
        if (pool != null && config != null && config.isSoundOn() && !paused) {
            // Full volume on both channels, priority 1, no loop, normal rate.
            pool.play(toneId, 1f, 1f, 1, 0, 1f);
        }
    }

    public static synchronized void setPaused(boolean isPaused) {
        paused = isPaused;
        // autoPause also pauses a tone already playing; setting false only lets later play calls
        // sound again.
        if (isPaused && pool != null) {
            pool.autoPause();
        }
    }
}
