/*
 * Drives MainActivity under Robolectric to check undo, hints, the game and settings dialogs,
 * statistics and back handling from end to end. start builds the activity and idles it. It then
 * pulls the activity's private controller by reflection, along with the Solitaire that controller
 * wraps, and every test changes that game directly. column0 wipes all piles so a test can lay out
 * a known position, and tests call activity.updateView wherever the views must match that
 * position. Posted work such as moves and the delayed hint runs only when the main looper is
 * advanced, so the idle and idleFor calls decide what the next assertion sees.
 */
package com.draberel.klondike.solitaire.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.controller.SolitaireController;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.Card;
import com.draberel.klondike.solitaire.model.MoveAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
    private MainActivity activity;
    private SolitaireController controller;
    private Solitaire game;

    @Before
    public void start() {
        // setup runs create, start and resume. The idle after it lets work the activity posted
        // while starting finish before its fields are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // controller is a private field of MainActivity. If it is renamed, every test here fails
        // with a reflection error at run time rather than a compile error.
        controller = ReflectionHelpers.getField(activity, "controller");
        game = controller.getSolitaire();
    }

    /**
     * Advances the paused main looper by one second and runs every task due in that time. That is
     * more than the 100 ms of HintHelper.HINT_DELAY_MS that the hint test leaves before calling
     * this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * faceUp is set on the returned object itself, which tests then put into piles and later
     * compare by identity.
     */
    private static Card card(int rank, int suit, boolean faceUp) {
        Card card = Solitaire.getCard(rank, suit);
        card.setFaceUp(faceUp);
        return card;
    }

    /** Empties every pile, then puts the cards into tableau column 0, bottom first. */
    private void column0(Card... cards) {
        // Stock and waste are cleared as well, so hints and clicks see only what a test adds.
        // There are fewer foundations than tableaus, hence the bound check inside the loop.
        game.stock().clear();
        game.waste().clear();
        for (int i = 0; i < Solitaire.NUM_TABLEAUS; i++) {
            game.tableau(i).clear();
            if (i < Solitaire.NUM_FOUNDATIONS) {
                game.foundation(i).clear();
            }
        }
        // Arrays.asList keeps argument order, so the first card ends at the bottom and the last is
        // the top card the player can move.
        game.tableau(0).addAll(Arrays.asList(cards));
    }

    /**
     * Returns the latest dialog Robolectric recorded, so tests call it right after the action that
     * opens the dialog they mean.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String status(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void undoRevertsTheMoveWithItsFlipAndScore() {
        Card ace = card(Card.ACE, Card.HEARTS, true);
        Card under = card(5, Card.CLUBS, false);
        column0(under, ace);
        activity.updateView();
        activity.animateMove(0, MoveAction.Position.POS_NONE, -1);
        // Clicking the top ace is expected to send it to a foundation and turn up the five of
        // clubs beneath it.
        controller.onCardClick(ace);
        // 10 for the foundation, 5 for turning up the card under the ace.
        assertEquals(15, game.getScores());
        // Runs the work the move posted before undo is pressed.
        idle();

        // Undo must restore both cards in their old order, turn the five face down again, take
        // back all 15 points and refresh the score view.
        activity.onUndo(null);
        assertEquals(0, game.getScores());
        assertEquals(List.of(under, ace), game.tableau(0));
        assertFalse(under.isFaceUp());
        assertEquals(activity.getString(R.string.status_score, 0), status(R.id.tvScore));
    }

    @Test
    public void hintFindsUsefulMovesOnly() {
        // hintHelper is private in MainActivity. findHint returns the cards to highlight, or null
        // when no move counts as useful.
        HintHelper hints = (HintHelper) ReflectionHelpers.getField(activity, "hintHelper");
        Card ace = card(Card.ACE, Card.HEARTS, true);
        column0(card(5, Card.CLUBS, false), ace);
        // An ace lying on a face-down card is the one useful move here, so the hint is that ace
        // alone.
        assertEquals(List.of(ace), hints.findHint());

        // A king already at the bottom and a fan already on a face-up card stay where they are.
        column0(card(Card.KING, Card.SPADES, true));
        game.tableau(1).addAll(Arrays.asList(card(8, Card.HEARTS, true), card(7, Card.SPADES, true)));
        game.tableau(2).add(card(8, Card.DIAMONDS, true));
        assertNull(hints.findHint());

        // Then only a deal is left, which reaches an ace.
        Card next = card(2, Card.CLUBS, false);
        game.stock().addAll(Arrays.asList(next, card(Card.ACE, Card.CLUBS, false)));
        // The hint names stock element 0, the two of clubs, and not the ace that the deal would
        // reach.
        assertEquals(List.of(next), hints.findHint());
    }

    /** The resource the card's view was last painted from. */
    private int face(Card card) {
        // Walks the children of card_parent for the view whose tag is this very card object. 0
        // means no view carries the card.
        ViewGroup desktop = activity.findViewById(R.id.card_parent);
        for (int i = 0; i < desktop.getChildCount(); i++) {
            View view = desktop.getChildAt(i);
            if (view.getTag() == card) {
                // getCreatedFromResId gives the drawable resource the background was loaded from,
                // so a view repainted with card_face_hint reads back as that id.
                return shadowOf(view.getBackground()).getCreatedFromResId();
            }
        }
        return 0;
    }

    @Test
    public void autoHintShowsAfterAPauseUntilATouchAndAgainAfterAMove() {
        Card ace = card(Card.ACE, Card.HEARTS, true);
        Card two = card(2, Card.HEARTS, true);
        column0(card(5, Card.CLUBS, false), two, ace);
        activity.updateView();
        activity.showHint();
        // Just short of the delay, the ace must still show the plain face. The next one-second
        // idle crosses HINT_DELAY_MS, and the hint face must then be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HintHelper.HINT_DELAY_MS - 100));
        assertEquals(R.drawable.card_face, face(ace));
        idle();
        assertEquals(R.drawable.card_face_hint, face(ace));

        // A touch on the desktop clears the hint at once, with no looper idle in between.
        activity.findViewById(R.id.card_parent).performClick();
        assertEquals(R.drawable.card_face, face(ace));

        // Once the ace has moved, the two of hearts is on top and becomes the next hint, again
        // only after the full delay counted from the move.
        controller.onCardClick(ace);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HintHelper.HINT_DELAY_MS - 100));
        assertEquals(R.drawable.card_face, face(two));
        idle();
        assertEquals(R.drawable.card_face_hint, face(two));
    }

    @Test
    public void hintButtonSaysWhenNoMoveIsLeft() {
        // A lone king at the bottom of an otherwise empty board offers no useful move, so onHint
        // must show the hint_none toast.
        column0(card(Card.KING, Card.SPADES, true));
        activity.onHint(null);
        assertEquals(activity.getString(R.string.hint_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameMenuDealsDrawThreeAndKeepsTheMode() {
        activity.onGame(null);
        Dialog menu = dialog();
        assertTrue(menu.isShowing());

        // The chosen mode has to outlast the session as well as change the game, hence the check
        // of the user_setting preference next to the game flag.
        activity.OnDialogModeClick(menu.findViewById(R.id.game_draw3));
        assertFalse(menu.isShowing());
        assertTrue(game.isDraw3());
        assertTrue(activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("draw3", false));
    }

    @Test
    public void gameMenuReplaysTheDeal() {
        // A stock click deals one card to the waste in draw-one mode, which gives the replay
        // something to reset.
        controller.onPileClick(MoveAction.Position.POS_STOCK, 0);
        assertEquals(1, game.waste().size());

        activity.onGame(null);
        // Replay must clear the waste, zero the move count and close the menu.
        dialog().findViewById(R.id.game_replay).performClick();
        assertTrue(game.waste().isEmpty());
        assertEquals(0, game.getMoves());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void switchesStoreAndApplyTheirSetting() {
        activity.onSetting(null);
        Switch timeMoves = dialog().findViewById(R.id.setting_time_moves);
        // Time and moves are shown by default.
        assertTrue(timeMoves.isChecked());

        timeMoves.setChecked(false);
        activity.onDialogSwitchClick(timeMoves);
        assertEquals(View.GONE, activity.findViewById(R.id.tvTime).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvMoves).getVisibility());
        assertFalse(activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("timemoves", true));

        // The lock keeps the orientation the screen has, portrait here.
        Switch lock = dialog().findViewById(R.id.setting_orientation);
        lock.setChecked(true);
        activity.onDialogSwitchClick(lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void statsCountTheWinUntilReset() {
        // onTest must bring the game to a won state within five seconds of looper time, after
        // which the win dialog is showing.
        activity.onTest(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(controller.isWon());
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.win_title), text(dialog(), R.id.win_title));

        activity.onStats(null);
        Dialog stats = dialog();
        // One win out of one draw-one game gives a 100 percent rate, while draw three stays at
        // zero.
        assertEquals(activity.getString(R.string.stats_won, 1), text(stats, R.id.stats_draw1_won));
        assertEquals(activity.getString(R.string.stats_rate, 100), text(stats, R.id.stats_draw1_rate));
        assertEquals(activity.getString(R.string.stats_won, 0), text(stats, R.id.stats_draw3_won));

        // Reset must update the open dialog's texts in place and zero the controller's stats too,
        // not just the view.
        stats.findViewById(R.id.stats_reset).performClick();
        assertEquals(activity.getString(R.string.stats_won, 0), text(stats, R.id.stats_draw1_won));
        assertEquals(activity.getString(R.string.stats_rate, 0), text(stats, R.id.stats_draw1_rate));
        assertEquals(0, controller.getGameStat().getDraw1().getWonCnt());
    }

    @Test
    public void backClosesTheDialogThenLeaves() {
        activity.onStats(null);
        Dialog stats = dialog();
        // The first back press only dismisses the open dialog. The second finishes the activity.
        activity.onBackPressed();
        assertFalse(stats.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
