/*
 * Robolectric tests that run MainActivity through its lifecycle and check the model in its
 * SolitaireController against the card views. Each card view in R.id.card_parent carries its Card
 * as tag. cardView finds a view by card id, and assertPlaced checks each pile's views against the
 * points viewPointHelper gives. Tests that need a set position empty the piles with clear, add
 * cards, then call show. The paused main looper is advanced with idle so posted work and
 * animations run.
 */
package com.draberel.klondike.solitaire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.controller.SolitaireController;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.Card;
import com.draberel.klondike.solitaire.model.MoveAction;
import com.draberel.klondike.solitaire.util.ScreenMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void idle(long ms) {
        // Robolectric's main looper is paused, so delayed posts run only when this moves the clock
        // forward by ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ActivityController<MainActivity> start() {
        // setup runs create, start and resume and makes the activity visible. The 100 ms idle lets
        // work posted during the first layout finish before any assertion.
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return ac;
    }

    static SolitaireController controller(MainActivity activity) throws Exception {
        // The controller is a private field read by reflection, so renaming it breaks every test
        // that uses this helper.
        Field f = MainActivity.class.getDeclaredField("controller");
        f.setAccessible(true);
        return (SolitaireController) f.get(activity);
    }

    static TextView cardView(MainActivity activity, Card card) {
        ViewGroup desktop = activity.findViewById(R.id.card_parent);
        for (int i = 0; i < desktop.getChildCount(); i++) {
            View v = desktop.getChildAt(i);
            // Matched by card id. Returns null when no view carries the card, and callers then
            // fail with NullPointerException.
            if (v.getTag() instanceof Card && ((Card) v.getTag()).getId() == card.getId()) {
                return (TextView) v;
            }
        }
        return null;
    }

    static void assertPlaced(MainActivity activity, MoveAction.Position pos, int idx) {
        List<Card> cards = activity.viewPointHelper.getPileCards(pos, idx);
        List<Point> points = activity.viewPointHelper.getCardPoints(pos, idx);
        for (int i = 0; i < cards.size(); i++) {
            View v = cardView(activity, cards.get(i));
            // Half a pixel of tolerance covers rounding between the int points and the float view
            // coordinates.
            assertEquals(points.get(i).x, v.getX(), 0.5f);
            assertEquals(points.get(i).y, v.getY(), 0.5f);
        }
    }

    static void assertAllPlaced(MainActivity activity) {
        // One stock pile, one waste pile, four foundations and seven tableau columns.
        assertPlaced(activity, MoveAction.Position.POS_STOCK, 0);
        assertPlaced(activity, MoveAction.Position.POS_WASTE, 0);
        for (int i = 0; i < 4; i++) {
            assertPlaced(activity, MoveAction.Position.POS_FOUNDATION, i);
        }
        for (int i = 0; i < 7; i++) {
            assertPlaced(activity, MoveAction.Position.POS_TABLEAU, i);
        }
    }

    @Test
    public void launcherOpensMainScreenWithTheDealPlaced() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash starts MainActivity at exactly 500 ms: nothing at 499, the intent at 500. The
        // splash stays open until a further 400 ms have passed.
        idle(499);
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        idle(1);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(splash.get().isFinishing());
        idle(400);
        assertTrue(splash.get().isFinishing());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(100);
        Solitaire s = controller(activity).getSolitaire();
        int cards = 0;
        ViewGroup desktop = activity.findViewById(R.id.card_parent);
        for (int i = 0; i < desktop.getChildCount(); i++) {
            if (desktop.getChildAt(i).getTag() instanceof Card) {
                cards++;
            }
        }
        // 28 tableau cards plus 24 in the stock make the 52 views.
        assertEquals(52, cards);
        assertEquals(24, s.stock().size());
        for (int i = 0; i < 7; i++) {
            List<Card> column = s.tableau(i);
            assertEquals(i + 1, column.size());
            // Column i holds i+1 cards, so index i is its top card and shows its face. Index 0 of
            // any longer column is face down and shows empty text.
            Card top = column.get(i);
            assertEquals(faceText(top), cardView(activity, top).getText().toString());
            if (i > 0) {
                assertEquals("", cardView(activity, column.get(0)).getText().toString());
            }
        }
        assertAllPlaced(activity);
        // The game frame has a background drawable once setup is done.
        assertNotNull(activity.findViewById(R.id.flGame).getBackground());
    }

    static String faceText(Card c) {
        // The rank indexes the array directly, so slot 0 is unused and an ace is 1. The suit array
        // must follow Card's suit numbering.
        String[] ranks = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
        String[] suits = {"\u2663", "\u2666", "\u2665", "\u2660"};
        return ranks[c.getRank()] + suits[c.getSuit()];
    }

    /** Empties every pile and the undo stack, so a test can lay out its own position. */
    static void clear(Solitaire s) {
        s.stock().clear();
        s.waste().clear();
        for (int i = 0; i < 4; i++) {
            s.foundation(i).clear();
        }
        for (int i = 0; i < 7; i++) {
            s.tableau(i).clear();
        }
        // Emptying the undo list keeps onUndo in a test from reaching moves of the original deal.
        s.getUndo().clear();
        s.setScores(0);
        // A face-down card keeps the position from counting as won.
        s.tableau(6).add(card(Card.QUEEN, Card.DIAMONDS, false));
    }

    static Card card(int rank, int suit, boolean faceUp) {
        Card c = Solitaire.getCard(rank, suit);
        c.setFaceUp(faceUp);
        return c;
    }

    static void show(MainActivity activity) {
        activity.updateView();
        // Direct pile edits bypass the controller, so the views are refreshed from the model by
        // hand before any click.
        activity.animateMove(0, MoveAction.Position.POS_NONE, -1);
    }

    @Test
    public void stockDealsAndRecyclesAndBothUndo() throws Exception {
        MainActivity activity = start().get();
        Solitaire s = controller(activity).getSolitaire();
        // Index 0 of the stock is the card dealt next.
        Card next = s.stock().get(0);
        cardView(activity, next).performClick();
        assertEquals(23, s.stock().size());
        assertEquals(next, s.getWasteTopCard());
        assertTrue(next.isFaceUp());
        assertEquals(1, s.getMoves());
        // onUndo takes a View argument and is called here with null.
        activity.onUndo(null);
        assertEquals(24, s.stock().size());
        assertTrue(s.waste().isEmpty());

        while (!s.stock().isEmpty()) {
            cardView(activity, s.stock().get(0)).performClick();
        }
        assertEquals(24, s.waste().size());
        // A click on the empty stock turns the whole waste back. All 24 cards return face down in
        // their original order, with the first dealt card again at index 0, and getTiles counts
        // the turn.
        controller(activity).onPileClick(MoveAction.Position.POS_STOCK, 0);
        assertEquals(24, s.stock().size());
        assertEquals(next, s.stock().get(0));
        assertFalse(next.isFaceUp());
        assertEquals(1, s.getTiles());
        // Undoing the turn puts all 24 back on the waste and the count back to 0.
        activity.onUndo(null);
        assertEquals(24, s.waste().size());
        assertEquals(0, s.getTiles());
    }

    @Test
    public void tapPlaysCardsByTheRulesAndUndoGivesTheScoreBack() throws Exception {
        MainActivity activity = start().get();
        Solitaire s = controller(activity).getSolitaire();
        clear(s);
        Card ace = card(Card.ACE, Card.CLUBS, true);
        Card hidden = card(Card.KING, Card.SPADES, false);
        Card two = card(2, Card.CLUBS, true);
        Card nine = card(9, Card.HEARTS, true);
        s.tableau(0).add(ace);
        s.tableau(1).add(hidden);
        s.tableau(1).add(two);
        // The position: the ace of clubs alone, the 2 of clubs on a face-down king, the 9 of
        // hearts on the waste, and clear's face-down queen in column 6.
        s.waste().add(nine);
        show(activity);

        // The nine has no legal place, since no foundation can take a 9 and no face-up black 10
        // tops a column, so the tap leaves it on the waste.
        cardView(activity, nine).performClick();
        assertEquals(nine, s.getWasteTopCard());
        cardView(activity, ace).performClick();
        // The ace and then the two go to foundation 0, which turns the king face up.
        cardView(activity, two).performClick();
        assertEquals(2, s.foundation(0).size());
        assertTrue(hidden.isFaceUp());
        // 25 = 10 for each foundation move plus 5 for the flip. The flip does not count as a move,
        // so moves is 2.
        assertEquals(25, s.getScores());
        assertEquals(2, s.getMoves());
        // Lets the move animations finish before the positions are checked.
        idle(500);
        assertAllPlaced(activity);

        // Undo takes back the last group, the two with its flip: 25 - 10 - 5 = 10, and the king is
        // face down again.
        activity.onUndo(null);
        assertEquals(10, s.getScores());
        assertFalse(hidden.isFaceUp());
        assertEquals(two, s.tableau(1).get(1));
    }

    @Test
    public void withTapMoveOffATapSelectsAndATapOnAPileDrops() throws Exception {
        // Written before start, with commit, so the activity reads tap-to-move as off when it is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_setting", Context.MODE_PRIVATE)
                .edit().putBoolean("tapmove", false).commit();
        MainActivity activity = start().get();
        Solitaire s = controller(activity).getSolitaire();
        clear(s);
        Card ten = card(10, Card.SPADES, true);
        Card nine = card(9, Card.HEARTS, true);
        Card king = card(Card.KING, Card.DIAMONDS, true);
        s.tableau(0).add(ten);
        s.tableau(1).add(king);
        s.tableau(1).add(nine);
        show(activity);

        cardView(activity, nine).performClick();
        // With tap-to-move off, a tap only selects: the nine glows and stays put until a target is
        // tapped.
        assertTrue(nine.isGlow());
        assertEquals(1, s.tableau(0).size());
        cardView(activity, ten).performClick();
        assertEquals(nine, s.tableau(0).get(1));
        assertFalse(nine.isGlow());

        cardView(activity, king).performClick();
        // A foundation that cannot take the king leaves it where it was; the empty column 5 then
        // takes it.
        controller(activity).onPileClick(MoveAction.Position.POS_FOUNDATION, 0);
        assertEquals(king, s.tableau(1).get(0));
        controller(activity).onPileClick(MoveAction.Position.POS_TABLEAU, 5);
        assertEquals(king, s.tableau(5).get(0));
        assertTrue(s.tableau(1).isEmpty());
    }

    @Test
    public void leftHandSettingMirrorsTheBoardAndTheBar() throws Exception {
        MainActivity right = start().get();
        ViewGroup bar = right.findViewById(R.id.llButtons);
        assertEquals(R.id.btnGame, bar.getChildAt(0).getId());
        // The default right-handed layout puts the game button first and the stock to the right of
        // the waste.
        assertTrue(right.viewPointHelper.getPilePoint(MoveAction.Position.POS_STOCK, 0).x
                > right.viewPointHelper.getPilePoint(MoveAction.Position.POS_WASTE, 0).x);

        // runTestLeft stores leftHand = true. The activity started next reads it and mirrors both
        // the button bar and the piles.
        controller(right).runTestLeft();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user_setting", Context.MODE_PRIVATE)
                .getBoolean("leftHand", false));
        MainActivity left = start().get();
        bar = left.findViewById(R.id.llButtons);
        assertEquals(R.id.btnUndo, bar.getChildAt(0).getId());
        assertTrue(left.viewPointHelper.getPilePoint(MoveAction.Position.POS_STOCK, 0).x
                < left.viewPointHelper.getPilePoint(MoveAction.Position.POS_WASTE, 0).x);
        assertAllPlaced(left);
    }

    @Test
    public void rotationRebuildsCardsAtTheNewSizeAndPlacesThem() throws Exception {
        ActivityController<MainActivity> ac = start();
        MainActivity activity = ac.get();
        int width = ScreenMetrics.getCardWidth();
        int screenWidth = ScreenMetrics.getScreenWidth();
        // Switches to landscape qualifiers. The configuration change then remeasures, which
        // changes both the screen width and the card width.
        RuntimeEnvironment.setQualifiers("+land");
        ac.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(1000);
        assertNotEquals(screenWidth, ScreenMetrics.getScreenWidth());
        assertNotEquals(width, ScreenMetrics.getCardWidth());
        // Column 6 holds seven cards, so index 6 is its face-up top.
        Card top = controller(activity).getSolitaire().tableau(6).get(6);
        assertEquals(ScreenMetrics.getCardWidth(), cardView(activity, top).getWidth());
        assertAllPlaced(activity);
        ViewGroup desktop = activity.findViewById(R.id.card_parent);
        // Every view in the container is visible after the rebuild.
        for (int i = 0; i < desktop.getChildCount(); i++) {
            assertEquals(View.VISIBLE, desktop.getChildAt(i).getVisibility());
        }
        assertEquals(faceText(top), cardView(activity, top).getText().toString());
    }

    @Test
    public void aResultBeforeTheFirstLayoutIsLeftToThatLayout() {
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).create();
        // The result arrives after create but before start and the first layout. The final check
        // shows that the layout which follows still positions every view.
        ac.get().onActivityResult(1, android.app.Activity.RESULT_OK, null);
        ac.start().postCreate(null).resume().visible();
        idle(100);
        assertAllPlaced(ac.get());
    }

    @Test
    public void pauseSavesTheGameAndANewStartResumesIt() throws Exception {
        ActivityController<MainActivity> ac = start();
        Solitaire s = controller(ac.get()).getSolitaire();
        cardView(ac.get(), s.stock().get(0)).performClick();
        Card dealt = s.getWasteTopCard();
        List<Card> column = new ArrayList<>(s.tableau(6));
        // Pausing through to destroy saves the game, and the next start reads it back.
        ac.pause().stop().destroy();

        MainActivity again = start().get();
        Solitaire resumed = controller(again).getSolitaire();
        assertEquals(dealt, resumed.getWasteTopCard());
        assertEquals(column, resumed.tableau(6));
        assertEquals(1, resumed.getMoves());
        // The resumed waste top is face up, and its view shows its face.
        assertEquals(faceText(dealt), cardView(again, resumed.getWasteTopCard()).getText().toString());
    }

    @Test
    public void lastFaceDownCardTurnedAutoCompletesToAWin() throws Exception {
        MainActivity activity = start().get();
        SolitaireController controller = controller(activity);
        Solitaire s = controller.getSolitaire();
        clear(s);
        s.tableau(6).clear();
        // Ace to jack of every suit go on the foundations, 44 cards. The eight queens and kings
        // left are spread over the tableau, the waste and the stock.
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 1; rank <= 11; rank++) {
                s.foundation(suit).add(card(rank, suit, true));
            }
        }
        // The king of clubs is the last face-down tableau card. Playing the queen above it turns
        // the king and starts auto-complete.
        s.tableau(0).add(card(Card.KING, Card.CLUBS, false));
        s.tableau(0).add(card(Card.QUEEN, Card.CLUBS, true));
        s.tableau(1).add(card(Card.KING, Card.DIAMONDS, true));
        s.tableau(1).add(card(Card.QUEEN, Card.SPADES, true));
        s.tableau(2).add(card(Card.KING, Card.HEARTS, true));
        s.waste().add(card(Card.QUEEN, Card.HEARTS, true));
        s.stock().add(card(Card.QUEEN, Card.DIAMONDS, false));
        s.stock().add(card(Card.KING, Card.SPADES, false));
        show(activity);

        cardView(activity, s.tableau(0).get(1)).performClick();
        // While auto-complete runs, the board is locked and undo is disabled.
        assertTrue(controller.isBoardLocked());
        assertFalse(activity.findViewById(R.id.btnUndo).isEnabled());
        // Five seconds lets every step finish, including the two face-down stock cards, so they do
        // not block the win.
        idle(5000);
        assertTrue(s.isWon());
        assertTrue(s.alreadyDone());
        assertFalse(controller.isBoardLocked());
        assertTrue(activity.findViewById(R.id.btnUndo).isEnabled());
        // The win is counted under draw 1, the default mode, and a dialog is shown.
        assertEquals(1, controller.getGameStat().getDraw1().getWonCnt());
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertAllPlaced(activity);
    }
}
