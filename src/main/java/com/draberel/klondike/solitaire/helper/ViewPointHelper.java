/*
 * Turns the Solitaire piles and the BoardLayout into screen points. getPilePoint gives a pile's
 * base point, getPileCards gives its cards, and getCardPoints gives one point per card, in pile
 * order, for ViewHelper to move views to. The layout is computed in the constructor and again in
 * recalculate, from ScreenMetrics and the left-hand setting. recalculate must therefore run after
 * either changes and before points are read.
 */
package com.draberel.klondike.solitaire.helper;

import android.graphics.Point;

import com.draberel.klondike.solitaire.board.BoardLayout;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.Card;
import com.draberel.klondike.solitaire.model.MoveAction;
import com.draberel.klondike.solitaire.util.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Where each pile and each of its cards goes on the board. Columns fan their cards downwards,
 * closer when a column would run past the bottom; draw-3 fans the last three waste cards.
 */
public class ViewPointHelper {
    private final Solitaire solitaire;
    private final BoardLayout boardLayout;
    private final GameConfig config;

    public ViewPointHelper(Solitaire solitaire, BoardLayout boardLayout, GameConfig config) {
        this.solitaire = solitaire;
        this.boardLayout = boardLayout;
        this.config = config;
        recalculate();
    }

    /**
     * Lays the piles out again for the current screen and card size.
     */
    public void recalculate() {
        boardLayout.layout(ScreenMetrics.getScreenWidth(), ScreenMetrics.getBoardHeight(),
                ScreenMetrics.getCardWidth(), ScreenMetrics.getCardHeight(), config.isLeftHand());
    }

    public Point getPilePoint(MoveAction.Position pos, int idx) {
        // Any other position, POS_NONE included, falls through to the column at idx.
        switch (pos) {
            case POS_STOCK:
                return boardLayout.getStock();
            case POS_WASTE:
                return boardLayout.getWaste();
            case POS_FOUNDATION:
                return boardLayout.getFoundation(idx);
            default:
                return boardLayout.getTableau(idx);
        }
    }

    public List<Card> getPileCards(MoveAction.Position pos, int idx) {
        switch (pos) {
            case POS_STOCK:
                return solitaire.stock();
            case POS_WASTE:
                return solitaire.waste();
            case POS_FOUNDATION:
                return solitaire.foundation(idx);
            default:
                return solitaire.tableau(idx);
        }
    }

    /**
     * One point for each card of the pile, in the pile's order.
     */
    public List<Point> getCardPoints(MoveAction.Position pos, int idx) {
        List<Card> cards = getPileCards(pos, idx);
        Point base = getPilePoint(pos, idx);
        List<Point> points = new ArrayList<>(cards.size());
        int n = cards.size();
        if (pos == MoveAction.Position.POS_TABLEAU) {
            // Face-down cards step down an eighth of a card height and face-up cards a quarter.
            float down = boardLayout.getCardHeight() / 8f;
            float up = boardLayout.getCardHeight() / 4f;
            float need = 0;
            // need sums the steps below every card but the last; room is the space left between
            // the base and the last card's top if that card is to end at the bottom.
            for (int i = 0; i < n - 1; i++) {
                need += cards.get(i).isFaceUp() ? up : down;
            }
            float room = boardLayout.getBottom() - base.y - boardLayout.getCardHeight();
            // For example, with card height 80, up is 20 and down is 10. Three down and ten up
            // cards need 3*10 + 9*20 = 210, and with room 105 the scale is 0.5, so the last card's
            // top lands 105 below the base. Negative room gives scale 0, stacking all the cards; a
            // one-card column needs 0 and keeps scale 1.
            float scale = need > room && need > 0 ? Math.max(0, room) / need : 1f;
            float y = base.y;
            for (int i = 0; i < n; i++) {
                points.add(new Point(base.x, Math.round(y)));
                y += (cards.get(i).isFaceUp() ? up : down) * scale;
            }
        } else if (pos == MoveAction.Position.POS_WASTE && solitaire.isDraw3()) {
            for (int i = 0; i < n; i++) {
                // With n 5, cards 0 to 2 sit at the base and cards 3 and 4 sit one and two fan
                // steps to the right, so the last three fan out.
                int fan = Math.max(0, i - (n - 3));
                points.add(new Point(base.x + fan * boardLayout.getWasteFanStep(), base.y));
            }
        } else {
            // The stock, the foundations and a draw-1 waste stack every card on the base point.
            for (int i = 0; i < n; i++) {
                points.add(new Point(base.x, base.y));
            }
        }
        return points;
    }
}
