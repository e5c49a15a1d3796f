/*
 * Picks a hint by searching the board in a fixed order, then has ViewHelper colour the picked
 * cards until stop clears them. show arms a delayed Runnable on the main looper. When it runs, it
 * shows a hint only if auto-hint is still on, the board is idle, the game is not won and the
 * activity is active. showNow searches at once and shows a toast for the recycle case. The shown
 * flag records whether ViewHelper holds a hint, so stop asks it to clear only when something is
 * coloured.
 */
package com.draberel.klondike.solitaire.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.controller.SolitaireController;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds one useful legal move and has ViewHelper colour its cards: on its own after a pause with
 * no touch when auto-hint is on, or at once when the player asks.
 */
public class HintHelper {
    /**
     * How long the board must stay untouched before an automatic hint shows.
     */
    static final long HINT_DELAY_MS = 5000;

    private final MainActivity activity;
    private final SolitaireController controller;
    private final GameConfig config;
    private final ViewHelper viewHelper;
    /**
     * Bound to the main looper, so the automatic hint runs on the UI thread, where ViewHelper may
     * touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHint = new Runnable() {
        @Override
        public void run() {
            // Settings and the board may have changed during the pause.
            if (config.isAutoHint() && controller.isBoardIdle() && !controller.isWon()
                    && activity.isActive()) {
                List<Card> hint = findHint();
                // A recycle hint has no card to colour, so the automatic hint shows nothing then.
                if (hint != null && !hint.isEmpty()) {
                    display(hint);
                }
            }
        }
    };
    /**
     * True between display and the next stop; lets stop skip the clearing repaint when nothing is
     * coloured.
     */
    private boolean shown;

    public HintHelper(MainActivity activity, SolitaireController controller, GameConfig config,
                      ViewHelper viewHelper) {
        this.activity = activity;
        this.controller = controller;
        this.config = config;
        this.viewHelper = viewHelper;
    }

    /**
     * Starts the pause after which an automatic hint shows; a pause already running starts over.
     */
    public void show() {
        // Removing first means repeated calls, such as one per touch, keep at most one pending
        // hint and push it back by the full delay each time.
        handler.removeCallbacks(autoHint);
        if (config.isAutoHint() && !controller.isWon()) {
            handler.postDelayed(autoHint, HINT_DELAY_MS);
        }
    }

    /**
     * Shows a hint at once, whatever the auto-hint setting. Returns false when no move is left.
     */
    public boolean showNow() {
        // Clears any pending or visible hint first, so the new one is the only one coloured.
        stop();
        List<Card> hint = findHint();
        if (hint == null) {
            return false;
        }
        if (hint.isEmpty()) {
            // An empty list means only turning the waste over is left; there is no card to colour,
            // so a toast says so and the call still counts as a hint.
            Toast.makeText(activity, R.string.hint_recycle, Toast.LENGTH_SHORT).show();
        } else {
            display(hint);
        }
        return true;
    }

    /**
     * Ends a pending hint and clears one that shows.
     */
    public void stop() {
        handler.removeCallbacks(autoHint);
        if (shown) {
            shown = false;
            viewHelper.clearHint();
        }
    }

    /**
     * Forgets any hint, as the board has changed under it.
     */
    public void reset() {
        stop();
    }

    private void display(List<Card> hint) {
        viewHelper.showHint(hint);
        shown = true;
    }

    /**
     * One useful move: null when there is none, an empty list when only turning the waste over
     * onto the stock is left, else the cards that move followed by the card they go onto, if any.
     * Moves to a foundation come first, then moves between columns, then the waste to a column,
     * then the stock.
     */
    public List<Card> findHint() {
        Solitaire game = controller.getSolitaire();
        Card waste = game.getWasteTopCard();
        if (waste != null) {
            List<Card> hint = toFoundation(game, waste);
            if (hint != null) {
                return hint;
            }
        }
        // Top cards of the columns are tried for a foundation only after the waste top card, so a
        // playable waste card wins.
        for (int col = 0; col < Solitaire.NUM_TABLEAUS; col++) {
            List<Card> column = game.tableau(col);
            if (!column.isEmpty()) {
                List<Card> hint = toFoundation(game, column.get(column.size() - 1));
                if (hint != null) {
                    return hint;
                }
            }
        }
        // Only the first face-up card of each column is tried, so its whole face-up run moves; for
        // example, a column of down, down, 7, 6 tries the fan 7, 6 and skips 6 on its own.
        for (int col = 0; col < Solitaire.NUM_TABLEAUS; col++) {
            List<Card> column = game.tableau(col);
            for (int i = 0; i < column.size(); i++) {
                Card card = column.get(i);
                // A fan already on a face-up card, or a king already at the bottom, would only
                // move to an equal place.
                if (!card.isFaceUp() || (i > 0 && column.get(i - 1).isFaceUp())
                        || (i == 0 && card.getRank() == Card.KING)) {
                    continue;
                }
                // Passing col keeps the fan from being offered back onto its own column.
                List<Card> hint = toTableau(game, game.fanBeginningWithCard(card), col);
                if (hint != null) {
                    return hint;
                }
            }
        }
        if (waste != null) {
            // -1 matches no column, so every column is tried for the waste card.
            List<Card> hint = toTableau(game, Collections.singletonList(waste), -1);
            if (hint != null) {
                return hint;
            }
        }
        return fromStock(game);
    }

    private List<Card> toFoundation(Solitaire game, Card card) {
        for (int i = 0; i < Solitaire.NUM_FOUNDATIONS; i++) {
            if (game.canDropCardOnFoundation(card, i)) {
                // A foundation move carries only the one card, plus the foundation's top card when
                // there is one.
                return withTarget(Collections.singletonList(card), game.foundation(i));
            }
        }
        return null;
    }

    /**
     * A column other than from that takes the fan, or null.
     */
    private List<Card> toTableau(Solitaire game, List<Card> fan, int from) {
        if (fan == null || fan.isEmpty()) {
            return null;
        }
        for (int col = 0; col < Solitaire.NUM_TABLEAUS; col++) {
            if (col != from && game.canDropFanOnTableau(fan, col)) {
                return withTarget(fan, game.tableau(col));
            }
        }
        return null;
    }

    /**
     * Copies moving, so the game's own lists are never changed. An empty target adds nothing, so a
     * king going to an empty column yields just its fan. The result is never empty here, which
     * keeps the empty list free to mean a recycle.
     */
    private static List<Card> withTarget(List<Card> moving, List<Card> target) {
        List<Card> hint = new ArrayList<>(moving);
        if (!target.isEmpty()) {
            hint.add(target.get(target.size() - 1));
        }
        return hint;
    }

    /**
     * Dealing is offered only while some card the deals reach could be played; otherwise going
     * round the stock again would change nothing.
     */
    private List<Card> fromStock(Solitaire game) {
        List<Card> stock = game.stock();
        // Nothing to deal and nothing to turn over.
        if (stock.isEmpty() && game.waste().isEmpty()) {
            return null;
        }
        // Each card getMovableWasteStockCard returns is tried against the foundations and every
        // column; the first playable one is enough to offer a deal. With the stock empty, that
        // deal is turning the waste over, hence the empty list.
        for (Card card : game.getMovableWasteStockCard()) {
            if (toFoundation(game, card) != null || toTableau(game, Collections.singletonList(card), -1) != null) {
                // The stock deals from index 0, which is the card drawn on top.
                return stock.isEmpty() ? new ArrayList<Card>() : Collections.singletonList(stock.get(0));
            }
        }
        return null;
    }
}
