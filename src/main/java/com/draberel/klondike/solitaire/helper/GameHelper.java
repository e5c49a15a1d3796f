/*
 * Handles toolbar and dialog actions by calling the controller, the activity or HintHelper. All
 * dialogs come from createDialog, which first dismisses the previous one and keeps the new one in
 * dialog, so at most one is ever open. Settings are written through GameConfig.put methods, which
 * commit and reload before the dependent activity call.
 */
package com.draberel.klondike.solitaire.helper;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.controller.SolitaireController;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.GameStat;
import com.draberel.klondike.solitaire.model.SeaWorld_DrawStat;
import com.draberel.klondike.solitaire.view.ScrollViewWithMaxHeight;

/**
 * The toolbar's actions and the dialogs they open: game menu, settings, statistics and the win
 * dialog. One dialog shows at a time; opening another closes the first.
 */
public class GameHelper {
    private final MainActivity activity;
    private final SolitaireController controller;
    private final GameConfig config;
    private final HintHelper hintHelper;
    /**
     * The dialog createDialog made last, or null after dismissDialog.
     */
    private Dialog dialog;

    public GameHelper(MainActivity activity, SolitaireController controller, GameConfig config,
                      HintHelper hintHelper) {
        this.activity = activity;
        this.controller = controller;
        this.config = config;
        this.hintHelper = hintHelper;
    }

    public void onUndo() {
        controller.undo();
    }

    /**
     * A hint now, even with auto-hint off; a Toast says so when no move is left.
     */
    public void onHint() {
        if (!hintHelper.showNow()) {
            Toast.makeText(activity, R.string.hint_none, Toast.LENGTH_SHORT).show();
        }
    }

    public void onGame() {
        openGameMenu();
    }

    public void openGameMenu() {
        Dialog menu = createDialog(R.layout.dialog_game);
        // The dialog closes before the replay redraws the board.
        menu.findViewById(R.id.game_replay).setOnClickListener(v -> {
            dismissDialog();
            controller.replay();
        });
        menu.findViewById(R.id.game_cancel).setOnClickListener(v -> dismissDialog());
        menu.show();
    }

    /**
     * Draw 1 or Draw 3 of the game menu: keeps the mode in the settings and deals a new game.
     */
    public void onDialogModeClick(View v) {
        int id = v.getId();
        // Clicks from any other view are ignored.
        if (id != R.id.game_draw1 && id != R.id.game_draw3) {
            return;
        }
        dismissDialog();
        // Stored first, so config.isDraw3 already gives the new mode when activity.newDeal runs.
        config.putBoolean(GameConfig.KEY_DRAW3, id == R.id.game_draw3);
        activity.newDeal();
    }

    public void onSetting() {
        Dialog settings = createDialog(R.layout.dialog_setting);
        check(settings, R.id.setting_left_hand, config.isLeftHand());
        check(settings, R.id.setting_time_moves, config.isTimeMoves());
        check(settings, R.id.setting_auto_hint, config.isAutoHint());
        check(settings, R.id.setting_tap_move, config.isTapMove());
        check(settings, R.id.setting_sound, config.isSoundOn());
        // The orientation switch shows on for either locked value.
        check(settings, R.id.setting_orientation, config.getOrientation() != 0);
        settings.findViewById(R.id.setting_close).setOnClickListener(v -> dismissDialog());
        // Sized before show, using the dialog field that createDialog just set.
        fitDialog();
        settings.show();
    }

    private static void check(Dialog dialog, int id, boolean checked) {
        ((CompoundButton) dialog.findViewById(id)).setChecked(checked);
    }

    /**
     * A switch of the settings dialog, already toggled: stores its state and applies it where it
     * shows at once. Auto hint, tap move and sound are read on their next use.
     */
    public void onDialogSwitchClick(View v) {
        boolean on = ((CompoundButton) v).isChecked();
        int id = v.getId();
        if (id == R.id.setting_left_hand) {
            config.putBoolean(GameConfig.KEY_LEFT_HAND, on);
            // The mirrored layout is chosen in onCreate.
            dismissDialog();
            activity.recreate();
        } else if (id == R.id.setting_time_moves) {
            config.putBoolean(GameConfig.KEY_TIME_MOVES, on);
            activity.applyClassSettings();
        } else if (id == R.id.setting_auto_hint) {
            config.putBoolean(GameConfig.KEY_AUTO_HINT, on);
        } else if (id == R.id.setting_tap_move) {
            config.putBoolean(GameConfig.KEY_TAP_MOVE, on);
        } else if (id == R.id.setting_sound) {
            config.putString(GameConfig.KEY_SOUND, on ? "1" : "0");
        } else if (id == R.id.setting_orientation) {
            // Locks to the orientation the screen has now.
            boolean landscape = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            // Example: turned on while the screen is portrait gives "1", in landscape gives "2",
            // and turned off gives "0".
            config.putString(GameConfig.KEY_ORIENTATION, !on ? "0" : landscape ? "2" : "1");
            activity.refreshHelperSet();
        }
    }

    public void onStats() {
        Dialog stats = createDialog(R.layout.dialog_stats);
        stats.findViewById(R.id.stats_reset).setOnClickListener(v -> {
            // The statistics are saved as soon as they are reset and shown again in the open
            // dialog.
            controller.getGameStat().reset();
            controller.save();
            showStats(stats);
        });
        stats.findViewById(R.id.stats_close).setOnClickListener(v -> dismissDialog());
        showStats(stats);
        stats.show();
    }

    private void showStats(Dialog stats) {
        GameStat stat = controller.getGameStat();
        showDrawStat(stats, stat.getDraw1(), R.id.stats_draw1_won, R.id.stats_draw1_lost, R.id.stats_draw1_rate);
        showDrawStat(stats, stat.getDraw3(), R.id.stats_draw3_won, R.id.stats_draw3_lost, R.id.stats_draw3_rate);
    }

    private void showDrawStat(Dialog stats, SeaWorld_DrawStat stat, int wonId, int lostId, int rateId) {
        int won = stat.getWonCnt();
        int lost = stat.getLostCnt();
        // The rate is a rounded percentage. Example: 2 won and 1 lost gives 66.67, shown as 67. No
        // games at all gives 0 rather than dividing by zero.
        int rate = won + lost == 0 ? 0 : Math.round(won * 100f / (won + lost));
        ((TextView) stats.findViewById(wonId)).setText(activity.getString(R.string.stats_won, won));
        ((TextView) stats.findViewById(lostId)).setText(activity.getString(R.string.stats_lost, lost));
        ((TextView) stats.findViewById(rateId)).setText(activity.getString(R.string.stats_rate, rate));
    }

    /**
     * Called by the controller when the game is won.
     */
    public void showWinDialog() {
        // No dialog opens while the activity is not active.
        if (!activity.isActive()) {
            return;
        }
        Dialog win = createDialog(R.layout.dialog_win);
        Solitaire game = controller.getSolitaire();
        int time = game.getTimes();
        ((TextView) win.findViewById(R.id.win_message)).setText(activity.getString(R.string.win_message,
                game.getScores(), game.getMoves(), time / 60, time % 60));
        win.findViewById(R.id.win_new_game).setOnClickListener(v -> {
            dismissDialog();
            activity.newDeal();
        });
        win.findViewById(R.id.win_close).setOnClickListener(v -> dismissDialog());
        win.show();
    }

    /**
     * A tap on the table, not on a card: takes away a hint that shows. MainActivity starts the
     * pause for the next one right after.
     */
    public void onDesktopClick() {
        hintHelper.stop();
    }

    /**
     * Closes the dialog that shows; with none, saves the game and leaves.
     */
    public void onBackPressed() {
        // Back with a dialog open closes only the dialog. A dialog the user closed some other way
        // is not showing, so back then saves and leaves.
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
            return;
        }
        controller.save();
        activity.finish();
    }

    /**
     * The dialog that shows stays; it is only fitted to the new screen height.
     */
    public void onOrientationChanged() {
        if (dialog != null && dialog.isShowing()) {
            fitDialog();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Set to null in both cases, so a later check sees no dialog.
            dialog = null;
        }
    }

    /**
     * A new dialog on the activity, so the layouts' android:onClick reach MainActivity. It is not
     * shown yet.
     */
    private Dialog createDialog(int layoutId) {
        // Dismisses the previous dialog, which keeps the one-dialog rule.
        dismissDialog();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        return dialog;
    }

    /**
     * Keeps the settings list within two thirds of the screen height, so the close button stays on
     * screen.
     */
    private void fitDialog() {
        // Only a dialog whose setting_scroll is a ScrollViewWithMaxHeight is sized. Example: a
        // screen 1920 px high gives a cap of 1280 px.
        View scroll = dialog.findViewById(R.id.setting_scroll);
        if (scroll instanceof ScrollViewWithMaxHeight) {
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            ((ScrollViewWithMaxHeight) scroll).setMaxHeight(height * 2 / 3);
            // Requests a new layout so the cap applies to a dialog that is already showing.
            scroll.requestLayout();
        }
    }
}
