/*
 * Keeps one TextView per card and twelve plain slot views for the empty stock, foundations and
 * columns, all on the desktop, and each Card finds its view by id. update repaints every card from
 * the Solitaire piles and restacks the views in pile order. animateMove takes target points from
 * ViewPointHelper and slides the views with ViewPropertyAnimator, reporting starts and ends to
 * BoardState. Hint colouring lives in the hinted id set and wins over selection and face. Views
 * are made by prepare or recreateViews, wired by bind, shown by start, and let go by release
 * before being made again.
 */
package com.draberel.klondike.solitaire.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.Point;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.controller.SolitaireController;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.Card;
import com.draberel.klondike.solitaire.model.MoveAction;
import com.draberel.klondike.solitaire.util.BoardState;
import com.draberel.klondike.solitaire.util.ScreenMetrics;
import com.draberel.klondike.solitaire.view.CardSizeProvider;
import com.draberel.klondike.solitaire.view.CardDesktop;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One view per card, and one empty-pile view under the stock, each foundation and each column,
 * all on the CardDesktop. The desktop lays out no children, so each view is measured and
 * laid out here at the card size and placed by its x and y.
 */
public class ViewHelper {
    /**
     * Indexed directly by card.getRank(), which is why entry 0 stays unused.
     */
    private static final String[] RANKS = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    /**
     * Four entries indexed by card.getSuit(), so suits must run from 0 to 3.
     */
    private static final String[] SUITS = {"\u2663", "\u2666", "\u2665", "\u2660"};

    private final MainActivity activity;
    private final Solitaire solitaire;
    private final GameConfig config;
    private final CardDesktop desktop;
    private final BoardState boardState;
    /**
     * Keyed by suit * Card.NUM_RANKS + rank when made; show and movePile look views up by
     * card.getId(), so a card's id must follow the same numbering for a view to be found.
     */
    private final SparseArray<TextView> cardViews = new SparseArray<>();
    private final View[] foundationSlots = new View[4];
    private final View[] tableauSlots = new View[7];
    /**
     * Ids of the cards coloured as the hint; show checks this first, so a hinted card keeps the
     * hint colour even while selected.
     */
    private final Set<Integer> hinted = new HashSet<>();
    /**
     * Null until the views exist and again after release; prepare, update and animateMove use it
     * as the sign that views are ready.
     */
    private View stockSlot;
    /**
     * Set once by start; recreateViews reads it so views made later are visible straight away.
     */
    private boolean started;
    /**
     * Counts the cards on the move for BoardState; a cancelled move ends too.
     */
    private final Animator.AnimatorListener moveListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            boardState.onMoveStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            boardState.onMoveEnd();
        }
    };
    private int cardWidth;
    private int cardHeight;

    public ViewHelper(MainActivity activity, Solitaire solitaire, GameConfig config,
                      CardDesktop desktop, BoardState boardState) {
        this.activity = activity;
        this.solitaire = solitaire;
        this.config = config;
        this.desktop = desktop;
        this.boardState = boardState;
    }

    /**
     * Makes the views at the current card size, unless they exist already.
     */
    public void prepare() {
        if (stockSlot == null) {
            recreateViews();
        }
    }

    public void recreateViews() {
        cardWidth = ScreenMetrics.getCardWidth();
        cardHeight = ScreenMetrics.getCardHeight();
        // The sizes are read once here and kept in cardWidth and cardHeight, which addView uses
        // for every view made below.
        CardSizeProvider.set(cardWidth, cardHeight);
        stockSlot = addView(new View(activity));
        for (int i = 0; i < 4; i++) {
            foundationSlots[i] = addView(new View(activity));
        }
        for (int i = 0; i < 7; i++) {
            tableauSlots[i] = addView(new View(activity));
        }
        // One view per suit and rank from 1 to Card.NUM_RANKS; its text sits top-left at a third
        // of the card width, padded in by a tenth of it.
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 1; rank <= Card.NUM_RANKS; rank++) {
                TextView view = addView(new TextView(activity));
                view.setGravity(Gravity.TOP | Gravity.START);
                view.setPadding(cardWidth / 10, 0, 0, 0);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, cardWidth / 3f);
                // Before start the cards stay hidden, so the unplaced views, all at 0,0, are not
                // seen.
                view.setVisibility(started ? View.VISIBLE : View.INVISIBLE);
                cardViews.put(suit * Card.NUM_RANKS + rank, view);
            }
        }
        // The slots were added before the cards, so they draw beneath them.
        for (View slot : allSlots()) {
            slot.setBackgroundResource(R.drawable.pile_empty);
        }
    }

    /**
     * The desktop lays out nothing, so each view gets its exact size and a layout at 0,0 here; its
     * place on screen then comes only from setX and setY in moveTo.
     */
    private <T extends View> T addView(T view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        view.measure(View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cardHeight, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, cardWidth, cardHeight);
        desktop.addView(view);
        return view;
    }

    private View[] allSlots() {
        // Order is stock at 0, foundations at 1 to 4, then columns at 5 to 11.
        View[] slots = new View[12];
        slots[0] = stockSlot;
        System.arraycopy(foundationSlots, 0, slots, 1, 4);
        System.arraycopy(tableauSlots, 0, slots, 5, 7);
        return slots;
    }

    /**
     * Hands every tap on a card or an empty pile to the controller.
     */
    public void bind(final SolitaireController controller) {
        for (int i = 0; i < cardViews.size(); i++) {
            // The click reads the Card that show last stored as the view's tag.
            cardViews.valueAt(i).setOnClickListener(v -> controller.onCardClick((Card) v.getTag()));
        }
        stockSlot.setOnClickListener(v -> controller.onPileClick(MoveAction.Position.POS_STOCK, 0));
        for (int i = 0; i < 4; i++) {
            // Copied to a final local so each lambda keeps its own index.
            final int column = i;
            foundationSlots[i].setOnClickListener(v -> controller.onPileClick(MoveAction.Position.POS_FOUNDATION, column));
        }
        for (int i = 0; i < 7; i++) {
            final int column = i;
            tableauSlots[i].setOnClickListener(v -> controller.onPileClick(MoveAction.Position.POS_TABLEAU, column));
        }
    }

    /**
     * Shows the cards once the first deal is in place; views made again later show at once.
     */
    public void start() {
        started = true;
        update();
        for (int i = 0; i < cardViews.size(); i++) {
            cardViews.valueAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives every card its face or back and stacks the views in the piles' order. Where the cards
     * stand is left to animateMove.
     */
    public void update() {
        // Nothing to paint before views are made or after release.
        if (stockSlot == null) {
            return;
        }
        // Each show brings its view to the front, so the order of these loops sets the stacking.
        // The stock lies lowest, then the waste and foundations, and the columns last; within a
        // pile, later cards lie above earlier ones.
        List<Card> stock = solitaire.stock();
        // The stock deals from index 0, so that card lies on top.
        for (int i = stock.size() - 1; i >= 0; i--) {
            show(stock.get(i));
        }
        for (Card card : solitaire.waste()) {
            show(card);
        }
        for (int i = 0; i < 4; i++) {
            for (Card card : solitaire.foundation(i)) {
                show(card);
            }
        }
        for (int i = 0; i < 7; i++) {
            for (Card card : solitaire.tableau(i)) {
                show(card);
            }
        }
    }

    private void show(Card card) {
        TextView view = cardViews.get(card.getId());
        view.setTag(card);
        // Background priority is the hint, then the selection glow, then the face, then the chosen
        // back.
        if (hinted.contains(card.getId())) {
            view.setBackgroundResource(R.drawable.card_face_hint);
        } else if (card.isGlow()) {
            view.setBackgroundResource(R.drawable.card_face_selected);
        } else if (card.isFaceUp()) {
            view.setBackgroundResource(R.drawable.card_face);
        } else {
            view.setBackgroundResource(cardBackResource());
        }
        // Face-down cards show no text, so only the back drawable marks them.
        view.setText(card.isFaceUp() ? RANKS[card.getRank()] + SUITS[card.getSuit()] : "");
        view.setTextColor(card.isRed() ? Color.rgb(0xC6, 0x28, 0x28) : Color.BLACK);
        // Moves the view to the end of the desktop's child order, so it draws above every view
        // shown before it.
        view.bringToFront();
    }

    private int cardBackResource() {
        // getIdentifier returns 0 when no drawable carries the configured name, so an unknown card
        // back falls back to card_back25.
        int id = activity.getResources().getIdentifier(config.getCardBack(), "drawable", activity.getPackageName());
        return id != 0 ? id : R.drawable.card_back25;
    }

    /**
     * Moves the cards of one pile from index on, or with POS_NONE every card and empty pile, to
     * their places over duration ms; 0 places them at once. combine moves them as one block, all
     * ending together, which they do anyway here.
     */
    public void animateMove(int duration, MoveAction.Position targetPos, int targetPile, int index,
                            boolean combine, ViewPointHelper viewPointHelper) {
        if (stockSlot == null) {
            return;
        }
        // With POS_NONE the empty-pile slots jump to their pile points at once, then every pile
        // moves from its first card over the given duration.
        if (targetPos == MoveAction.Position.POS_NONE) {
            moveTo(stockSlot, viewPointHelper.getPilePoint(MoveAction.Position.POS_STOCK, 0), 0);
            for (int i = 0; i < 4; i++) {
                moveTo(foundationSlots[i], viewPointHelper.getPilePoint(MoveAction.Position.POS_FOUNDATION, i), 0);
            }
            for (int i = 0; i < 7; i++) {
                moveTo(tableauSlots[i], viewPointHelper.getPilePoint(MoveAction.Position.POS_TABLEAU, i), 0);
            }
            movePile(MoveAction.Position.POS_STOCK, 0, 0, duration, viewPointHelper);
            movePile(MoveAction.Position.POS_WASTE, 0, 0, duration, viewPointHelper);
            for (int i = 0; i < 4; i++) {
                movePile(MoveAction.Position.POS_FOUNDATION, i, 0, duration, viewPointHelper);
            }
            for (int i = 0; i < 7; i++) {
                movePile(MoveAction.Position.POS_TABLEAU, i, 0, duration, viewPointHelper);
            }
        } else {
            // Only cards from index on in that pile move; the cards below stay where they are.
            movePile(targetPos, targetPile, index, duration, viewPointHelper);
        }
    }

    private void movePile(MoveAction.Position pos, int pile, int from, int duration, ViewPointHelper viewPointHelper) {
        List<Card> cards = viewPointHelper.getPileCards(pos, pile);
        List<Point> points = viewPointHelper.getCardPoints(pos, pile);
        // A negative from counts as 0; cards and points share indexes because both come from the
        // same pile.
        for (int i = Math.max(0, from); i < cards.size(); i++) {
            moveTo(cardViews.get(cards.get(i).getId()), points.get(i), duration);
        }
    }

    private void moveTo(View view, Point point, int duration) {
        // A view already in place gets no animation, so BoardState hears no start or end for it.
        if (view.getX() == point.x && view.getY() == point.y) {
            return;
        }
        if (duration <= 0) {
            // Cancelling first stops a running slide from carrying the view on after it is placed.
            view.animate().cancel();
            view.setX(point.x);
            view.setY(point.y);
            return;
        }
        // The start and end of this slide reach moveListener, so BoardState sees cards moving
        // until every slide has ended.
        view.animate().x(point.x).y(point.y).setDuration(duration).setListener(moveListener);
    }

    /**
     * Gives the hinted cards the hint colour, the others their own.
     */
    public void showHint(List<Card> cards) {
        // The old hint is dropped first, so a call replaces it rather than adding to it; update
        // then repaints every card.
        hinted.clear();
        for (Card card : cards) {
            hinted.add(card.getId());
        }
        update();
    }

    public void clearHint() {
        // Skips the full repaint when no hint is coloured.
        if (!hinted.isEmpty()) {
            hinted.clear();
            update();
        }
    }

    /**
     * Applies the settings that change how cards look (the card back), keeping every card where
     * it is.
     */
    public void refresh() {
        update();
    }

    /**
     * Running moves end where they are; the new places follow the relayout.
     */
    public void onOrientationChanged() {
        for (int i = 0; i < desktop.getChildCount(); i++) {
            // Cancelled slides leave their views part-way until the next animateMove puts them in
            // place.
            desktop.getChildAt(i).animate().cancel();
        }
    }

    /**
     * Lets go of the views before they are made again at a new size.
     */
    public void release() {
        for (int i = 0; i < desktop.getChildCount(); i++) {
            View child = desktop.getChildAt(i);
            child.animate().cancel();
            // Listeners are removed, so the old views no longer reach the controller.
            child.setOnClickListener(null);
        }
        cardViews.clear();
        hinted.clear();
        // prepare now makes a fresh set, while the old views stay on the desktop until resetLayout
        // removes them.
        stockSlot = null;
    }

    public void resetLayout() {
        desktop.removeAllViews();
    }
}
