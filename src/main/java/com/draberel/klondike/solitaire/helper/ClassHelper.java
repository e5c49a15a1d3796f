/*
 * Reads score, moves and seconds from the shared Solitaire and writes them into the activity's
 * status TextViews. It also enables, disables and sizes the toolbar buttons. Views are looked up
 * through the activity on each call, so the layout must be set before any method runs.
 */
package com.draberel.klondike.solitaire.helper;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;

/**
 * The status bar: score, moves and time above the five toolbar buttons.
 */
public class ClassHelper {
    /**
     * The button ids used by setEnabled and applyLayout.
     */
    private static final int[] BUTTONS = {R.id.btnGame, R.id.btnHint, R.id.btnSetting, R.id.btnStats, R.id.btnUndo};
    /**
     * Status text size in sp is the screen width in dp divided by this, kept within the bounds
     * below; buttons get 2 sp less.
     */
    private static final float WIDTH_PER_SP = 28f;
    private static final float MIN_TEXT_SP = 12f;
    private static final float MAX_TEXT_SP = 18f;

    private final MainActivity activity;
    private final Solitaire solitaire;
    private final GameConfig config;

    public ClassHelper(MainActivity activity, Solitaire solitaire, GameConfig config) {
        this.activity = activity;
        this.solitaire = solitaire;
        this.config = config;
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Shows the score, the moves and the time as m:ss.
     */
    public void refresh() {
        int time = solitaire.getTimes();
        text(R.id.tvScore).setText(activity.getString(R.string.status_score, solitaire.getScores()));
        text(R.id.tvMoves).setText(activity.getString(R.string.status_moves, solitaire.getMoves()));
        // Time is kept in seconds. Example: 125 passes 2 and 5 to the format.
        text(R.id.tvTime).setText(activity.getString(R.string.status_time, time / 60, time % 60));
    }

    public void setEnabled(boolean enabled) {
        for (int id : BUTTONS) {
            activity.findViewById(id).setEnabled(enabled);
        }
    }

    /**
     * Shows or hides moves and time as the settings say.
     */
    public void applySettings() {
        int visibility = config.isTimeMoves() ? View.VISIBLE : View.GONE;
        text(R.id.tvMoves).setVisibility(visibility);
        text(R.id.tvTime).setVisibility(visibility);
        refresh();
    }

    /**
     * Sizes the bar's text to the current screen width.
     */
    public void applyLayout() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        // Example: a screen 411 dp wide gives about 14.7 sp. A screen 720 dp wide gives 25.7,
        // capped at 18. A screen 300 dp wide gives 10.7, raised to 12.
        float size = Math.max(MIN_TEXT_SP, Math.min(MAX_TEXT_SP, widthDp / WIDTH_PER_SP));
        text(R.id.tvScore).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        text(R.id.tvMoves).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        text(R.id.tvTime).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        for (int id : BUTTONS) {
            // text() casts each button to TextView, so every button view must be a TextView
            // subclass. Buttons get 2 sp less, from 10 to 16 sp.
            text(id).setTextSize(TypedValue.COMPLEX_UNIT_SP, size - 2);
        }
    }
}
