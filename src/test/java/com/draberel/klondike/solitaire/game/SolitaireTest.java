/*
 * Tests the Solitaire model without the UI: the deal's shape and replay, the drop rules for
 * foundations and tableau columns, and how autoAction scores moves and flips and groups them for
 * undoAction. Piles are built by adding cards directly to the lists the getters return.
 */
package com.draberel.klondike.solitaire.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draberel.klondike.solitaire.model.Card;
import com.draberel.klondike.solitaire.model.MoveAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SolitaireTest {

    private static Card card(int rank, int suit, boolean faceUp) {
        Card card = Solitaire.getCard(rank, suit);
        card.setFaceUp(faceUp);
        return card;
    }

    private static boolean onTableau(Solitaire game, Card card, int column) {
        // Wraps one card as a fan of length one, so the same rule checks single cards and runs.
        return game.canDropFanOnTableau(Collections.singletonList(card), column);
    }

    @Test
    public void dealHasKlondikeShapeAndReplayRestoresIt() {
        Solitaire game = new Solitaire();
        // A random deal with draw 3, as isDraw3 confirms below.
        game.dealNewGame(Solitaire.MODE_RANDOM, true);

        Set<Integer> ids = new HashSet<>();
        List<List<Card>> dealt = new ArrayList<>();
        for (int i = 0; i < Solitaire.NUM_TABLEAUS; i++) {
            List<Card> column = game.tableau(i);
            assertEquals(i + 1, column.size());
            for (int j = 0; j <= i; j++) {
                // Only the last card of each column is face up.
                assertEquals(j == i, column.get(j).isFaceUp());
                ids.add(column.get(j).getId());
            }
            dealt.add(new ArrayList<>(column));
        }
        assertEquals(24, game.stock().size());
        for (Card card : game.stock()) {
            assertFalse(card.isFaceUp());
            ids.add(card.getId());
        }
        // 28 tableau ids and 24 stock ids, all different, make the full deck.
        assertEquals(52, ids.size());
        assertTrue(game.waste().isEmpty());
        assertEquals(52, game.cardsLeftCnt());
        assertTrue(game.isDraw3());
        assertEquals(Solitaire.MODE_RANDOM, game.getMode());
        List<Card> stock = new ArrayList<>(game.stock());

        game.didDealCard();
        // Replay after one dealt card restores the stock order, an empty waste and every column as
        // first dealt.
        game.replayGame();

        assertEquals(stock, game.stock());
        assertTrue(game.waste().isEmpty());
        for (int i = 0; i < Solitaire.NUM_TABLEAUS; i++) {
            assertEquals(dealt.get(i), game.tableau(i));
        }
    }

    @Test
    public void foundationTakesSameSuitOneRankHigher() {
        Solitaire game = new Solitaire();
        game.foundation(0).add(card(Card.ACE, Card.CLUBS, true));

        // On the ace of clubs only the 2 of clubs fits. A 9, a 2 of another suit and a 3 of clubs
        // that skips a rank are all refused.
        assertFalse(game.canDropCardOnFoundation(card(9, Card.HEARTS, true), 0));
        assertFalse(game.canDropCardOnFoundation(card(2, Card.DIAMONDS, true), 0));
        assertFalse(game.canDropCardOnFoundation(card(3, Card.CLUBS, true), 0));
        assertTrue(game.canDropCardOnFoundation(card(2, Card.CLUBS, true), 0));
        // An empty foundation takes an ace of any suit but not a 2.
        assertTrue(game.canDropCardOnFoundation(card(Card.ACE, Card.HEARTS, true), 1));
        assertFalse(game.canDropCardOnFoundation(card(2, Card.HEARTS, true), 1));
    }

    @Test
    public void tableauTakesOtherColourOneRankLowerOnFaceUpCard() {
        Solitaire game = new Solitaire();
        game.tableau(0).add(card(10, Card.SPADES, true));
        game.tableau(1).add(card(10, Card.DIAMONDS, true));
        game.tableau(2).add(card(10, Card.CLUBS, false));
        Card nineOfHearts = card(9, Card.HEARTS, true);

        // The 9 of hearts goes on a face-up black 10, but not on a red 10 and not on a face-down
        // 10.
        assertTrue(onTableau(game, nineOfHearts, 0));
        assertFalse(onTableau(game, nineOfHearts, 1));
        assertFalse(onTableau(game, nineOfHearts, 2));
        // A card must be exactly one rank lower, so an 8 on a 10 fails.
        assertFalse(onTableau(game, card(8, Card.HEARTS, true), 0));
        // An empty column takes a king and refuses a queen.
        assertTrue(onTableau(game, card(Card.KING, Card.HEARTS, true), 3));
        assertFalse(onTableau(game, card(Card.QUEEN, Card.HEARTS, true), 3));
    }

    @Test
    public void autoActionScoresFlipsAndUndoReturnsItsGroup() {
        Solitaire game = new Solitaire();
        Card aceOfClubs = card(Card.ACE, Card.CLUBS, true);
        Card fiveOfDiamonds = card(5, Card.DIAMONDS, false);
        Card twoOfClubs = card(2, Card.CLUBS, true);
        Card sixOfSpades = card(6, Card.SPADES, true);
        Card fiveOfHearts = card(5, Card.HEARTS, true);
        game.foundation(0).add(aceOfClubs);
        game.tableau(0).add(fiveOfDiamonds);
        game.tableau(0).add(twoOfClubs);
        game.tableau(1).add(sixOfSpades);
        game.waste().add(fiveOfHearts);

        // Not the 9 of hearts onto the ace of clubs: no legal place, nothing moves.
        game.tableau(2).add(card(9, Card.HEARTS, true));
        assertTrue(game.autoAction(game.tableau(2).get(0)).isEmpty());

        // The 2 of clubs goes to foundation 0 and the 5 of diamonds beneath it turns: 10 for the
        // move plus 5 for the flip gives 15.
        assertEquals(Collections.singletonList(twoOfClubs), game.autoAction(twoOfClubs));
        assertEquals(2, game.foundation(0).size());
        assertTrue(fiveOfDiamonds.isFaceUp());
        assertEquals(15, game.getScores());

        // The red 5 from the waste onto the black 6 adds 5, so the score is 20.
        assertEquals(Collections.singletonList(fiveOfHearts), game.autoAction(fiveOfHearts));
        assertEquals(fiveOfHearts, game.tableau(1).get(1));
        assertTrue(game.waste().isEmpty());
        assertEquals(20, game.getScores());

        List<Card> moved = new ArrayList<>();
        // undoAction reverses the last group and returns its actions.
        List<MoveAction> group = game.undoAction(moved);
        assertEquals(1, group.size());
        assertEquals(MoveAction.Position.POS_WASTE, group.get(0).getFromPos());
        assertEquals(5, group.get(0).getScore());
        assertEquals(Collections.singletonList(fiveOfHearts), game.waste());
        assertEquals(1, game.tableau(1).size());

        // The earlier group holds the move scored 10 and then its flip scored 5. Reversing it
        // turns the 5 face down and puts the 2 back on the column.
        group = game.undoAction(moved);
        assertEquals(2, group.size());
        assertEquals(MoveAction.Act.ACTION_MOVE, group.get(0).getAct());
        assertEquals(10, group.get(0).getScore());
        assertEquals(MoveAction.Act.ACTION_FACE_UP, group.get(1).getAct());
        assertEquals(5, group.get(1).getScore());
        assertEquals(twoOfClubs, game.tableau(0).get(1));
        assertFalse(fiveOfDiamonds.isFaceUp());
        assertEquals(Collections.singletonList(aceOfClubs), game.foundation(0));
        // Each undo counts once, and with the stack empty canUndo is false.
        assertEquals(2, game.getUndos());
        assertFalse(game.canUndo());
    }
}
