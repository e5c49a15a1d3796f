/*
 * Holds one Klondike deal as plain lists: a stock and a waste, four foundation piles and seven
 * tableau columns, each with its top card at the end. It also keeps copies of the starting stock
 * and columns so a deal can be replayed. Cards come from a static registry keyed by suit and rank
 * that every instance shares, so dealNewGame, getCard and the Parcel constructor hand out the same
 * object for the same card. A move made by autoAction is recorded as a group of MoveAction entries
 * on the undo stack and changes the score, and undoAction pops the newest group and reverts its
 * entries from last to first. Saving goes through writeToParcel and the Parcel constructor, which
 * must read fields in the order they were written, and restoreFrom then copies a parceled game
 * into a live instance.
 */
package com.draberel.klondike.solitaire.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.draberel.klondike.solitaire.model.Card;
import com.draberel.klondike.solitaire.model.MoveAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Solitaire implements Parcelable {
    public static final int MODE_UNKNOWN = 0;
    public static final int MODE_RANDOM = 1;
    public static final int MODE_WIN = 2;
    public static final int NUM_FOUNDATIONS = 4;
    public static final int NUM_TABLEAUS = 7;
    /**
     * Registry keyed by suit * NUM_RANKS + rank - 1, with ranks counted from 1. Because it is
     * static it is shared by every Solitaire, and a later put for the same key replaces the
     * earlier card.
     */
    private static final SparseArray<Card> allCards = new SparseArray<>();
    /**
     * Required by Parcelable; it rebuilds a game through the private Parcel constructor.
     */
    public static final Creator<Solitaire> CREATOR = new Creator<Solitaire>() {
        public Solitaire createFromParcel(Parcel in) {
            return new Solitaire(in);
        }

        public Solitaire[] newArray(int size) {
            return new Solitaire[size];
        }
    };
    /**
     * Four piles, indexed 0 to 3. The last element of each is its top card, the one
     * canDropCardOnFoundation compares against.
     */
    private List<List<Card>> foundation;
    private boolean draw3;
    /**
     * Stack of move groups, newest last. Each inner list holds the actions of one player step,
     * such as a move and the face-up it caused, and undoAction reverts a whole group at once.
     */
    private ArrayList<ArrayList<MoveAction>> undo;
    /**
     * Number of groups undoAction has reverted; dealNewGame resets it but replayGame keeps it.
     */
    private int undos;
    private List<List<Card>> tableau;
    private List<Card> waste;
    private List<Card> stock;
    /**
     * Cards that faceUpTableauTopCard turned face up during the latest autoAction, which clears
     * the list first.
     */
    private List<Card> prepareFaceUpCards;
    /**
     * Cards that the latest undoAction turned face down; cleared at the start of each undo.
     */
    private List<Card> prepareFaceDownCards;
    /**
     * Both board ids start at -1. Apart from that they are only read back from the parcel or
     * copied by restoreFrom.
     */
    private int board1Id;
    private int board3Id;
    private int mode;
    /**
     * Counts plays of the same deal: 1 after dealNewGame and one more for each replayGame. A
     * stored 0 is reported as 1.
     */
    private int retryCount;
    /**
     * True after undoAction when the last move it handled put a card back at a recorded index;
     * read through isMagicUndo.
     */
    private boolean magicUndo;
    private boolean firstAuto;
    private int times;
    private int moves;
    private int scores;
    private boolean shuffle;
    /**
     * Besides setTiles and the resets and restores, only undoAction changes it, decrementing it
     * when it reverts a waste-to-stock move.
     */
    private int tiles;
    /**
     * Starting stock and columns of the current deal, holding the same card objects as the live
     * piles at deal time; replayGame copies them back.
     */
    private List<Card> stock_bk;
    private List<List<Card>> tableau_bk;
    private boolean won;

    /**
     * Empty piles, set up as the Parcel constructor does, ready for dealNewGame or restoreFrom.
     */
    public Solitaire() {
        // Same defaults as the Parcel constructor, so a fresh game and a restored game agree on
        // board ids and retry count.
        this.board1Id = -1;
        this.board3Id = -1;
        this.retryCount = 1;
        this.prepareFaceUpCards = new ArrayList();
        this.prepareFaceDownCards = new ArrayList();
        this.stock = new ArrayList();
        this.waste = new ArrayList();
        this.foundation = new ArrayList();
        this.tableau = new ArrayList();
        this.stock_bk = new ArrayList();
        this.tableau_bk = new ArrayList();
        this.undo = new ArrayList();

        // One pass builds both kinds of pile; only the first NUM_FOUNDATIONS indices also get a
        // foundation.
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (i < NUM_FOUNDATIONS) {
                this.foundation.add(new ArrayList());
            }
            this.tableau.add(new ArrayList());
            this.tableau_bk.add(new ArrayList());
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so moving or adding a field
     * on one side without the other shifts every later read. draw3, shuffle and magicUndo are not
     * in the parcel and keep their defaults.
     */
    private Solitaire(Parcel in) {
        this.board1Id = -1;
        this.board3Id = -1;
        this.retryCount = 1;
        this.prepareFaceUpCards = new ArrayList();
        this.prepareFaceDownCards = new ArrayList();
        this.stock = new ArrayList();
        in.readTypedList(this.stock, Card.CREATOR);
        this.waste = new ArrayList();
        in.readTypedList(this.waste, Card.CREATOR);
        this.foundation = new ArrayList();

        int i;
        ArrayList list;
        int j;
        for(i = 0; i < NUM_FOUNDATIONS; ++i) {
            list = new ArrayList();
            in.readTypedList(list, Card.CREATOR);
            this.foundation.add(list);
        }

        this.tableau = new ArrayList();

        for(i = 0; i < NUM_TABLEAUS; ++i) {
            list = new ArrayList();
            in.readTypedList(list, Card.CREATOR);
            this.tableau.add(list);
        }

        this.stock_bk = new ArrayList();
        in.readTypedList(this.stock_bk, Card.CREATOR);
        this.tableau_bk = new ArrayList();

        for(i = 0; i < NUM_TABLEAUS; ++i) {
            list = new ArrayList();
            in.readTypedList(list, Card.CREATOR);
            this.tableau_bk.add(list);
        }

        // The group count is written ahead of the groups, so the loop knows how many typed lists
        // follow.
        int undoSize = in.readInt();
        this.undo = new ArrayList();

        for(i = 0; i < undoSize; ++i) {
            list = new ArrayList();
            in.readTypedList(list, MoveAction.CREATOR);
            this.undo.add(list);
        }

        this.times = in.readInt();
        this.scores = in.readInt();
        this.moves = in.readInt();
        this.tiles = in.readInt();
        this.undos = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false.
        this.won = in.readByte() == 1;
        this.firstAuto = in.readByte() == 1;
        this.board1Id = in.readInt();
        this.board3Id = in.readInt();
        this.mode = in.readInt();
        this.retryCount = in.readInt();

        // Registers every restored card in the shared registry, so getCard later returns
        // these instances. A key that is already present is overwritten.
        for(i = 0; i < this.stock.size(); ++i) {
            // For example, a card of suit 2 and rank 1 gets key 2 * NUM_RANKS + 1 - 1, which is 2
            // * NUM_RANKS.
            j = this.stock.get(i).getSuit() * Card.NUM_RANKS + this.stock.get(i).getRank() - 1;
            allCards.put(j, this.stock.get(i));
        }

        for(i = 0; i < this.waste.size(); ++i) {
            j = this.waste.get(i).getSuit() * Card.NUM_RANKS + this.waste.get(i).getRank() - 1;
            allCards.put(j, this.waste.get(i));
        }

        for(i = 0; i < NUM_FOUNDATIONS; ++i) {
            List<Card> cardList = this.foundation(i);

            for(j = 0; j < cardList.size(); ++j) {
                int index = cardList.get(j).getSuit() * Card.NUM_RANKS + cardList.get(j).getRank() - 1;
                allCards.put(index, cardList.get(j));
            }
        }

        for(i = 0; i < NUM_TABLEAUS; ++i) {
            List<Card> cardList = this.tableau(i);

            for(j = 0; j < cardList.size(); ++j) {
                int index = cardList.get(j).getSuit() * Card.NUM_RANKS + cardList.get(j).getRank() - 1;
                allCards.put(index, cardList.get(j));
            }
        }
    }

    /**
     * Returns the registered card for this rank and suit after calling reuse on it, or creates and
     * registers a new one; rank 1 with suit 0 maps to key 0. Because the registry is static, two
     * games asking for the same card get the same object.
     */
    public static Card getCard(int rank, int suit) {
        int index = suit * Card.NUM_RANKS + rank - 1;
        Card card = allCards.get(index);
        if (card != null) {
            card.reuse();
            return card;
        } else {
            card = new Card(rank, suit);
            allCards.put(index, card);
            return card;
        }
    }

    /**
     * Yields one more than the registry key because it leaves out the - 1; registerBackup
     * subtracts it again.
     */
    private static int cardToIndex(Card card) {
        return card.getSuit() * Card.NUM_RANKS + card.getRank();
    }

    /**
     * Returns the live list, so callers see and share later changes.
     */
    public List<Card> getPrepareFaceUpCards() {
        return this.prepareFaceUpCards;
    }

    public List<Card> getPrepareFaceDownCards() {
        return this.prepareFaceDownCards;
    }

    /**
     * Moves the card, and every card above it in its pile, to the first pile that accepts it, and
     * returns the cards moved. A null card returns null. A card that cannot start a fan, or that
     * lies in the stock, returns an empty list with nothing changed. The move, and a face-up of
     * the card it uncovers, is pushed as one undo group.
     */
    public List<Card> autoAction(Card card) {
        if (!this.cardNotNull(card)) {
            return null;
        }
        List<Card> movedCards = new ArrayList();
        List<Card> fan = this.fanBeginningWithCard(card);
        if (fan == null) {
            return movedCards;
        } else if (this.stock.contains(card)) {
            return movedCards;
        } else {
            this.prepareFaceUpCards.clear();
            // The later loops overwrite earlier matches, so a card found in the tableau is
            // reported as coming from the tableau.
            MoveAction.Position fromPos = MoveAction.Position.POS_NONE;
            int fromColIdx = -1;
            if (this.waste.contains(card)) {
                fromPos = MoveAction.Position.POS_WASTE;
                fromColIdx = 0;
            }

            int i;
            for(i = 0; i < NUM_FOUNDATIONS; ++i) {
                if (this.foundation.get(i).contains(card)) {
                    fromPos = MoveAction.Position.POS_FOUNDATION;
                    fromColIdx = i;
                }
            }

            for(i = 0; i < NUM_TABLEAUS; ++i) {
                if (this.tableau.get(i).contains(card)) {
                    fromPos = MoveAction.Position.POS_TABLEAU;
                    fromColIdx = i;
                }
            }

            // Nothing is moved when the card sits on neither the waste, a foundation nor a column.
            if (fromColIdx != -1 && fromPos != MoveAction.Position.POS_NONE) {
                ArrayList<MoveAction> moveActions = new ArrayList();
                // Only a single card may go to a foundation. Foundations are tried from 0 to 3,
                // and the first that accepts the card wins.
                if (fan.size() == 1) {
                    for(i = 0; i < NUM_FOUNDATIONS; ++i) {
                        if (this.canDropCardOnFoundation(card, i)) {
                            int score = 10;
                            // Checked before didDropCardOnFoundation, because after the drop the
                            // card is always on a foundation. A card moved from one foundation to
                            // another scores 0 instead of 10.
                            if (this.belongToFoundation(card)) {
                                score = 0;
                            }

                            this.didDropCardOnFoundation(card, i);
                            MoveAction dropAction = new MoveAction(MoveAction.Act.ACTION_MOVE, fromPos, MoveAction.Position.POS_FOUNDATION, fan.size(), fromColIdx, i, score);
                            this.setStepScore(score);
                            // Turning up the uncovered column card scores 5 more; a tableau card
                            // sent to a foundation that uncovers a face-down card adds 10 + 5 =
                            // 15.
                            MoveAction flipAction = this.faceUpTableauTopCard(movedCards, fromPos, fromColIdx);
                            if (flipAction != null) {
                                flipAction.setScore(5);
                                this.setStepScore(5);
                            }

                            moveActions.add(dropAction);
                            if (flipAction != null) {
                                moveActions.add(flipAction);
                            }

                            movedCards.addAll(fan);
                            this.undo.add(moveActions);
                            this.setParticleCard(card);
                            return movedCards;
                        }
                    }
                }

                // Fans go to the first column, in order 0 to 6, whose top card accepts the fan's
                // first card.
                for(i = 0; i < NUM_TABLEAUS; ++i) {
                    if (this.canDropFanOnTableau(fan, i)) {
                        this.didDropFanOnTableau(fan, i);
                        MoveAction turnAction = this.faceUpTableauTopCard(movedCards, fromPos, fromColIdx);
                        MoveAction dropAction = new MoveAction(MoveAction.Act.ACTION_MOVE, fromPos, MoveAction.Position.POS_TABLEAU, fan.size(), fromColIdx, i, 0);
                        if (turnAction != null) {
                            turnAction.setScore(5);
                            this.setStepScore(5);
                        }

                        movedCards.addAll(fan);
                        // The group is pushed while still empty and filled below. The undo stack
                        // holds this same list object, so it ends up holding the actions.
                        this.undo.add(moveActions);
                        // A card taken back from a foundation costs 10 and one taken from the
                        // waste earns 5, while tableau to tableau scores 0. setStepScore keeps the
                        // total at 0 or above.
                        if (fromPos == MoveAction.Position.POS_FOUNDATION) {
                            dropAction.setScore(-10);
                            this.setStepScore(-10);
                        } else if (fromPos == MoveAction.Position.POS_WASTE) {
                            dropAction.setScore(5);
                            this.setStepScore(5);
                        }

                        moveActions.add(dropAction);
                        if (turnAction != null) {
                            moveActions.add(turnAction);
                        }

                        return movedCards;
                    }
                }

                // No pile accepted the card or fan.
                return movedCards;
            } else {
                return movedCards;
            }
        }
    }

    public boolean isTableauEmpty(int column) {
        return this.tableau.get(column).isEmpty();
    }

    public boolean cardNotFaceUp(Card card) {
        return !card.isFaceUp();
    }

    /**
     * Only a move out of a tableau column can uncover a card. If the column's new top card is face
     * down, it is turned up, listed in prepareFaceUpCards and described by a FACE_UP action on
     * that column; otherwise null is returned.
     */
    public MoveAction faceUpTableauTopCard(List<Card> fan, MoveAction.Position fromPos, int fromColIdx) {
        if (MoveAction.Position.POS_TABLEAU == fromPos) {
            Card tableauTopCard = this.getTableauTopCard(fromColIdx);
            if (this.cardNotNull(tableauTopCard) && this.cardNotFaceUp(tableauTopCard)) {
                tableauTopCard.setFaceUp(true);
                this.prepareFaceUpCards.add(tableauTopCard);
                return new MoveAction(MoveAction.Act.ACTION_FACE_UP, fromPos, fromPos, 1, fromColIdx, fromColIdx, 0);
            }
        }

        return null;
    }

    private boolean canDealCard() {
        return this.stock.size() > 0;
    }

    /**
     * Counts, across every group on the undo stack, the actions that isMagicAction accepts.
     */
    public int getMagicCount() {
        int magicCount = 0;
        Iterator<ArrayList<MoveAction>> actionLists = this.getUndo().iterator();

        while(actionLists.hasNext()) {
            for (MoveAction action : actionLists.next()) {
                if (this.isMagicAction(action)) {
                    ++magicCount;
                }
            }
        }

        return magicCount;
    }

    /**
     * Accepts a move into a foundation from the stock, waste or tableau whose card index is not
     * NON_MAGIC; undoAction puts such a card back at that index.
     */
    private boolean isMagicAction(MoveAction action) {
        if (action.getToPos() == MoveAction.Position.POS_FOUNDATION && MoveAction.Act.ACTION_MOVE == action.getAct()) {
            switch(action.getFromPos()) {
                case POS_STOCK:
                case POS_WASTE:
                case POS_TABLEAU:
                    return MoveAction.NON_MAGIC != action.getCardIndex();
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A stored 0 is read as 1, so a game never given a count still reports its first play.
     */
    public int getRetryCount() {
        return this.retryCount == 0 ? 1 : this.retryCount;
    }

    /**
     * With draw 1, returns every waste and stock card. With draw 3, returns the cards at the 3rd,
     * 6th, 9th positions and so on plus the last, taken first within the stock alone and then
     * within waste followed by stock; a stock of 7 gives indexes 2, 5 and 6. The set drops
     * duplicates, so the result has no fixed order.
     */
    public List<Card> getMovableWasteStockCard() {
        if (!this.draw3) {
            ArrayList movableCard = new ArrayList();
            movableCard.addAll(this.waste);
            movableCard.addAll(this.stock);
            return movableCard;
        } else {
            Set<Card> movableCard = new HashSet();

            Card card;
            int i;
            for(i = 0; i < this.stock.size(); ++i) {
                if ((i + 1) % 3 == 0 || i == this.stock.size() - 1) {
                    card = this.stock.get(i);
                    movableCard.add(card);
                }
            }

            List<Card> totals = new ArrayList(this.waste.size() + this.stock.size());
            totals.addAll(this.waste);
            totals.addAll(this.stock);

            for(i = 0; i < totals.size(); ++i) {
                if ((i + 1) % 3 == 0 || i == totals.size() - 1) {
                    card = totals.get(i);
                    movableCard.add(card);
                }
            }

            return new ArrayList(movableCard);
        }
    }

    /**
     * An ace goes only on an empty pile; any other card needs a top card.
     */
    public boolean canDropCardOnFoundation(Card card, int column) {
        if (card.getRank() == Card.ACE && this.foundation.get(column).size() == 0) {
            return true;
        } else {
            // Same suit and exactly one rank above the top card.
            Card topCard = this.getFoundationTopCard(column);
            return topCard != null && topCard.getSuit() == card.getSuit() && card.getRank() == topCard.getRank() + 1;
        }
    }

    /**
     * True only when all four foundations end in a king.
     */
    public boolean alreadyDone() {
        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (this.foundation.get(i).size() == 0) {
                return false;
            }

            if (this.foundation.get(i).get(this.foundation.get(i).size() - 1).getRank() != Card.KING) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the fan's first card, the one that would touch the column, is checked.
     */
    public boolean canDropFanOnTableau(List<Card> fan, int column) {
        return this.canDropCardOnTableau(fan.get(0), column);
    }

    /**
     * True when the card is the last card of the column holding it; false for any card outside the
     * tableau.
     */
    public boolean canFlipCard(Card card) {
        List<Card> tableau = this.tableauWithCard(card);
        if (tableau != null && tableau.size() > 0) {
            return tableau.get(tableau.size() - 1) == card;
        } else {
            return false;
        }
    }

    public boolean canUndo() {
        return this.undo.size() > 0;
    }

    /**
     * A fixed deck of 52 less the cards on the foundations.
     */
    public int cardsLeftCnt() {
        int foundationSize = 0;

        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            foundationSize += this.foundation.get(i).size();
        }

        return 52 - foundationSize;
    }

    /**
     * Acts only when the waste has cards and the stock is empty. The waste moves over in its own
     * order and face down, so the card dealt first before is dealt first again, since didDealCard
     * takes from index 0. Nothing is pushed on the undo stack here.
     */
    public void collectWasteCardsIntoStock() {
        if (this.waste.isEmpty()) {
            return;
        }

        if (this.canDealCard()) {
            return;
        }

        int size = this.waste.size();
        for(int i = 0; i < size; ++i) {
            Card card = this.waste.get(i);
            card.setFaceUp(false);
            this.stock.add(card);
        }

        this.waste.clear();
    }

    /**
     * Moves up to three cards, or one in draw 1, from the front of the stock to the end of the
     * waste, face up, and returns them in dealing order. With draw 3 and two cards left it deals
     * two; an empty stock yields an empty list. No undo group is pushed here.
     */
    public List<Card> didDealCard() {
        List<Card> dealCards = new ArrayList();
        int dealCount = this.draw3 ? 3 : 1;

        for(int i = 0; i < dealCount && this.canDealCard(); ++i) {
            Card card = this.stock.get(0);
            card.setFaceUp(true);
            dealCards.add(card);
            this.waste.add(card);
            this.stock.remove(card);
        }

        return dealCards;
    }

    /**
     * The source is searched in the foundations, then the tableau, then anywhere in the waste and
     * stock, not only at their tops. The card must lie on some pile, because a null source list
     * would fail on remove.
     */
    public void didDropCardOnFoundation(Card card, int column) {
        List<Card> fromCol = this.stackWithCardForAutoComplete(card);
        this.foundation.get(column).add(card);
        fromCol.remove(card);
    }

    /**
     * The source is the pile holding the fan's first card, as found by stackWithCard. All fan
     * cards leave it before they are appended, in order, to the column.
     */
    public void didDropFanOnTableau(List<Card> fan, int column) {
        Card card = fan.get(0);
        List<Card> fromCol = this.stackWithCard(card);
        fromCol.removeAll(fan);
        this.tableau.get(column).addAll(fan);
    }

    /**
     * Turns up the top card of the column holding the given card, which need not be that card.
     */
    public void didFlipCard(Card card) {
        List<Card> tableau = this.tableauWithCard(card);
        if (tableau != null && tableau.size() > 0) {
            Card tableauTopCard = tableau.get(tableau.size() - 1);
            tableauTopCard.setFaceUp(true);
        }

    }

    public int drawCnt() {
        return this.draw3 ? 3 : 1;
    }

    /**
     * A face-up card on a pile yields a copy of that pile from the card to its end; for a column
     * [a, b, c] with b face up, the result is [b, c]. A face-down card that is the stock's last
     * card yields just itself. Any other card yields null.
     */
    public List<Card> fanBeginningWithCard(Card card) {
        List<Card> card2ColList = this.stackWithCard(card);
        if (card.isFaceUp() && card2ColList != null) {
            int index = card2ColList.indexOf(card);
            return new ArrayList(card2ColList.subList(index, card2ColList.size()));
        } else if (!card.isFaceUp() && this.isStockTopCard(card)) {
            List<Card> fan = new ArrayList();
            fan.add(card);
            return fan;
        } else {
            return null;
        }
    }

    public List<Card> foundation(int column) {
        return this.foundation.get(column);
    }

    /**
     * Returns the first foundation containing the card, or null.
     */
    private List<Card> foundationWithCard(Card card) {
        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (this.foundation.get(i).contains(card)) {
                return this.foundation.get(i);
            }
        }

        return null;
    }

    /**
     * A king may go on an empty column; any other card needs a top card to land on.
     */
    private boolean canDropCardOnTableau(Card card, int column) {
        if (card == null) {
            return false;
        }
        else if (card.getRank() == Card.KING && this.tableau.get(column).size() == 0) {
            return true;
        } else {
            // The top card must be face up, of the other colour and exactly one rank higher.
            Card topCard = this.getTableauTopCard(column);
            return topCard != null && topCard.isFaceUp() && !topCard.isSameColor(card) && topCard.getRank() == card.getRank() + 1;
        }
    }

    /**
     * The column must not be empty, or the get throws.
     */
    public void faceUpTableauCard(int column) {
        Card tableauTopCard = this.tableau.get(column).get(this.tableau.get(column).size() - 1);
        tableauTopCard.setFaceUp(true);
    }

    /**
     * In draw 3 the game is not won while more than one card remains in the stock and waste
     * together. Otherwise, and always in draw 1, it is won when isTableauAllFaceUp holds.
     */
    public boolean gameWon() {
        if (this.draw3 && this.waste.size() + this.stock.size() > 1) {
            return false;
        } else {
            return this.isTableauAllFaceUp();
        }
    }

    /**
     * Checks only the first card of each non-empty column; empty columns pass.
     */
    private boolean isTableauAllFaceUp() {
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableau.get(i).size() > 0) {
                if (!this.tableau.get(i).get(0).isFaceUp()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The waste and stock are checked first and report index 0. Otherwise a tableau match
     * overrides a foundation match. Returns null for a card on no pile.
     */
    public CardPosition getCardPosition(Card card) {
        int index = 0;
        MoveAction.Position pos = MoveAction.Position.POS_NONE;
        if (this.waste.contains(card)) {
            pos = MoveAction.Position.POS_WASTE;
        } else if (this.stock.contains(card)) {
            pos = MoveAction.Position.POS_STOCK;
        } else {
            int i;
            for(i = 0; i < NUM_FOUNDATIONS; ++i) {
                if (this.foundation.get(i).contains(card)) {
                    pos = MoveAction.Position.POS_FOUNDATION;
                    index = i;
                    break;
                }
            }

            for(i = 0; i < NUM_TABLEAUS; ++i) {
                if (this.tableau.get(i).contains(card)) {
                    pos = MoveAction.Position.POS_TABLEAU;
                    index = i;
                    break;
                }
            }
        }

        return pos != MoveAction.Position.POS_NONE ? new CardPosition(pos, index) : null;
    }

    /**
     * Returns the live piles, so changes made through them change the game.
     */
    public List<List<Card>> getFoundation() {
        return this.foundation;
    }

    /**
     * Copies all four foundations to arrays and returns the one asked for.
     */
    public Card[] getFoundation(int column) {
        return this.cardsListToArray(this.foundation)[column];
    }

    public int getMoves() {
        return this.moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getScores() {
        return this.scores;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    /**
     * Adds the step to the total and floors it at 0; from 5 points, a step of -10 leaves 0, not
     * -5.
     */
    public void setStepScore(int stepScore) {
        this.scores += stepScore;
        if (this.scores < 0) {
            this.scores = 0;
        }

    }

    public List<List<Card>> getTableau() {
        return this.tableau;
    }

    /**
     * Like getFoundation(int), but for the saved starting column.
     */
    public Card[] getTableauBackup(int column) {
        return this.cardsListToArray(this.tableau_bk)[column];
    }

    public int getTiles() {
        return this.tiles;
    }

    public void setTiles(int tiles) {
        this.tiles = tiles;
    }

    public int getTimes() {
        return this.times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getUndos() {
        return this.undos;
    }

    public ArrayList<ArrayList<MoveAction>> getUndo() {
        return this.undo;
    }

    /**
     * Converts every undo group to an array and returns the one at index, which must be below
     * getUndoListSize.
     */
    public MoveAction[] getUndoList(int index) {
        return this.moveActionListToArray(this.undo)[index];
    }

    public int getUndoListSize() {
        return this.undo.size();
    }

    public boolean isDraw3() {
        return this.draw3;
    }

    public void setDraw3(boolean draw3) {
        this.draw3 = draw3;
    }

    public boolean isFirstAuto() {
        return this.firstAuto;
    }

    public void setFirstAuto(boolean firstAuto) {
        this.firstAuto = firstAuto;
    }

    public boolean isShuffle() {
        return this.shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean isWon() {
        return this.won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    /**
     * Pushes one group that undoAction later reverts as a whole; the list is stored as given.
     */
    public void pushAction(ArrayList<MoveAction> moveActionArrayList) {
        this.undo.add(moveActionArrayList);
    }

    /**
     * Restores the starting deal from the backups. Every tableau and stock card is turned face
     * down, including the tableau top cards. Clears waste, foundations and undo, and resets time,
     * moves and tiles. scores and undos are left unchanged. A stored retry count of 0
     * becomes 2, because getRetryCount reports it as 1.
     */
    public void replayGame() {
        this.waste.clear();
        int i;
        for(i = 0; i < NUM_FOUNDATIONS; ++i) {
            this.foundation.get(i).clear();
        }

        for(i = 0; i < NUM_TABLEAUS; ++i) {
            this.tableau.get(i).clear();
            this.tableau.get(i).addAll(this.tableau_bk.get(i));

            for(int j = 0; j < this.tableau.get(i).size(); ++j) {
                this.tableau.get(i).get(j).setFaceUp(false);
            }
        }

        this.stock.clear();
        this.stock.addAll(this.stock_bk);

        for(i = 0; i < this.stock.size(); ++i) {
            this.stock.get(i).setFaceUp(false);
        }

        this.undo.clear();
        this.times = 0;
        this.moves = 0;
        this.tiles = 0;
        this.won = false;
        this.firstAuto = true;
        this.retryCount = this.getRetryCount() + 1;
    }

    /**
     * Shuffles a fresh deck and deals it: column i gets i + 1 cards with only its last face up, the
     * other 24 go to the stock face down. The backups keep the deal for replayGame.
     */
    public void dealNewGame(int mode, boolean draw3) {
        List<Card> deck = new ArrayList();
        // Asks the registry for suits 0 to 3 and ranks 1 to KING, so each deal reuses the same
        // card objects.
        for(int suit = 0; suit < 4; ++suit) {
            for(int rank = 1; rank <= Card.KING; ++rank) {
                deck.add(getCard(rank, suit));
            }
        }

        Collections.shuffle(deck);
        int next = 0;
        // Column i takes the next i + 1 cards, so after the loop next is 1 + 2 + ... + 7 = 28 and
        // the stock begins there.
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (i < NUM_FOUNDATIONS) {
                this.foundation.get(i).clear();
            }
            List<Card> column = this.tableau.get(i);
            column.clear();
            for(int j = 0; j <= i; ++j) {
                column.add(deck.get(next++));
            }
            // Index i is the last of the column's i + 1 cards.
            column.get(i).setFaceUp(true);
            this.tableau_bk.get(i).clear();
            // The backup takes the column before play starts, so replayGame can deal it again.
            this.tableau_bk.get(i).addAll(column);
        }

        this.stock.clear();
        this.stock.addAll(deck.subList(next, deck.size()));
        this.stock_bk.clear();
        this.stock_bk.addAll(this.stock);
        this.waste.clear();
        this.undo.clear();
        this.prepareFaceUpCards.clear();
        this.prepareFaceDownCards.clear();
        this.times = 0;
        this.moves = 0;
        this.scores = 0;
        this.tiles = 0;
        this.undos = 0;
        this.won = false;
        this.firstAuto = true;
        this.retryCount = 1;
        this.mode = mode;
        this.draw3 = draw3;
    }

    /**
     * Takes over every field the parcel carries from a saved game, keeping this instance and its
     * list objects. draw3 is not in the parcel and is left as it is. Backup cards are swapped for
     * the registered instances, so a replay deals the same objects the piles hold.
     */
    public void restoreFrom(Solitaire saved) {
        // Without this guard, clearing a list would also empty the source it is about to copy
        // from.
        if (saved == this) {
            return;
        }
        copyColumns(this.foundation, saved.foundation);
        copyColumns(this.tableau, saved.tableau);
        copyColumns(this.tableau_bk, saved.tableau_bk);
        // The stock, waste and stock backup are refilled in place, so anything holding these list
        // objects sees the restored cards.
        this.stock.clear();
        this.stock.addAll(saved.stock);
        this.waste.clear();
        this.waste.addAll(saved.waste);
        this.stock_bk.clear();
        this.stock_bk.addAll(saved.stock_bk);
        registerBackup(this.stock_bk);
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            registerBackup(this.tableau_bk.get(i));
        }

        this.undo.clear();
        // The saved groups are added as they are.
        this.undo.addAll(saved.undo);
        this.prepareFaceUpCards.clear();
        this.prepareFaceDownCards.clear();
        this.times = saved.times;
        this.scores = saved.scores;
        this.moves = saved.moves;
        this.tiles = saved.tiles;
        this.undos = saved.undos;
        this.won = saved.won;
        this.firstAuto = saved.firstAuto;
        this.board1Id = saved.board1Id;
        this.board3Id = saved.board3Id;
        this.mode = saved.mode;
        this.retryCount = saved.retryCount;
    }

    /**
     * The loop runs over the target's size, so the source needs at least as many columns.
     */
    private static void copyColumns(List<List<Card>> to, List<List<Card>> from) {
        for(int i = 0; i < to.size(); ++i) {
            to.get(i).clear();
            to.get(i).addAll(from.get(i));
        }
    }

    /**
     * Replaces each card by the registered instance of the same rank and suit, when there is one.
     */
    private static void registerBackup(List<Card> cards) {
        // The key comes from cardToIndex, which is one above the registry key, hence the - 1.
        for(int i = 0; i < cards.size(); ++i) {
            Card card = allCards.get(cardToIndex(cards.get(i)) - 1);
            if (card != null) {
                cards.set(i, card);
            }
        }
    }

    /**
     * Like stackWithCard, but accepts a waste or stock card anywhere in its pile, not only on top.
     */
    private List<Card> stackWithCardForAutoComplete(Card card) {
        List<Card> fan = this.foundationWithCard(card);
        if (fan == null) {
            fan = this.tableauWithCard(card);
        }

        if (fan == null && !this.waste.isEmpty() && this.waste.contains(card)) {
            fan = this.waste;
        }

        if (fan == null && !this.stock.isEmpty() && this.stock.contains(card)) {
            fan = this.stock;
        }

        return fan;
    }

    /**
     * Foundations and columns match anywhere in a pile, while the waste or stock is returned only
     * when the card is its last card. Returns null when no pile matches.
     */
    private List<Card> stackWithCard(Card card) {
        List<Card> fan = this.foundationWithCard(card);
        if (fan == null) {
            fan = this.tableauWithCard(card);
        }

        if (fan == null && !this.waste.isEmpty() && card == this.getWasteTopCard()) {
            fan = this.waste;
        }

        if (fan == null && !this.stock.isEmpty() && card == this.getStockTopCard()) {
            fan = this.stock;
        }

        return fan;
    }

    public List<Card> stock() {
        return this.stock;
    }

    public Card[] getStock() {
        return this.cardsToArray(this.stock);
    }

    public Card[] getStockBackup() {
        return this.cardsToArray(this.stock_bk);
    }

    public List<Card> tableau(int column) {
        return this.tableau.get(column);
    }

    public Card[] getTableau(int column) {
        return this.cardsListToArray(this.tableau)[column];
    }

    /**
     * Returns the first tableau column containing the card, or null.
     */
    private List<Card> tableauWithCard(Card card) {
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableau.get(i).contains(card)) {
                return this.tableau.get(i);
            }
        }

        return null;
    }

    /**
     * Reverts the newest undo group and returns it, adding every card moved back to movedCards.
     * With an empty stack it returns an empty list and changes nothing. A null movedCards is
     * replaced by a local list, so the caller then sees no cards.
     */
    public List<MoveAction> undoAction(List<Card> movedCards) {
        ArrayList moveActions = new ArrayList();
        if (this.undo.size() <= 0) {
            return moveActions;
        } else {
            if (movedCards == null) {
                movedCards = new ArrayList();
            }

            this.prepareFaceDownCards.clear();
            ArrayList<MoveAction> moveActionList = this.undo.get(this.undo.size() - 1);

            // Actions run from last to first because a move is recorded before the face-up it
            // caused. For a group [tableau 3 to foundation 0, face-up on column 3], the uncovered
            // card on column 3 goes face down first, then the foundation top returns to column 3.
            for(int i = moveActionList.size() - 1; i >= 0; --i) {
                MoveAction action = moveActionList.get(i);
                Card card;
                if (action.getAct() == MoveAction.Act.ACTION_FACE_UP) {
                    if (action.getFromPos() == MoveAction.Position.POS_TABLEAU && this.tableau.get(action.getFromIdx()).size() > 0) {
                        card = this.getTableauTopCard(action.getFromIdx());
                        if (card != null) {
                            this.prepareFaceDownCards.add(card);
                            card.setFaceUp(false);
                        }
                    }
                } else if (action.getAct() == MoveAction.Act.ACTION_MOVE) {
                    // Reset for each move action, so the flag reflects the last move handled,
                    // which is the first one in the group.
                    this.magicUndo = false;
                    List<Card> column;
                    int k;
                    if (action.getFromPos() == MoveAction.Position.POS_TABLEAU) {
                        switch(action.getToPos()) {
                            case POS_TABLEAU:
                                for(k = 0; k < action.getCardCnt(); ++k) {
                                    List<Card> movedCol = this.tableau.get(action.getToIdx());
                                    // Takes the last getCardCnt cards of the target column in
                                    // order. With a count of 3 and 10 cards, each step reads index
                                    // 7: 10 - 3 + 0, then 9 - 3 + 1, then 8 - 3 + 2.
                                    card = movedCol.get(movedCol.size() - action.getCardCnt() + k);
                                    movedCards.add(card);
                                    this.tableau.get(action.getFromIdx()).add(card);
                                    this.tableau.get(action.getToIdx()).remove(card);
                                }
                                break;
                            case POS_FOUNDATION:
                                // A recorded card index puts the card back at that position in the
                                // column instead of on top, and isFlip turns it face down again.
                                if (MoveAction.NON_MAGIC != action.getCardIndex()) {
                                    card = this.getFoundationTopCard(action.getToIdx());
                                    this.foundation.get(action.getToIdx()).remove(card);
                                    this.tableau.get(action.getFromIdx()).add(action.getCardIndex(), card);
                                    if (action.isFlip()) {
                                        if (card == null) {
                                            continue;
                                        }

                                        this.prepareFaceDownCards.add(card);
                                        card.setFaceUp(false);
                                    }

                                    movedCards.add(card);
                                    this.magicUndo = true;
                                } else {
                                    // Without an index, the foundation's top card goes back on top
                                    // of the column.
                                    column = this.foundation.get(action.getToIdx());
                                    if (column.size() > 0) {
                                        card = column.get(column.size() - 1);
                                        movedCards.add(card);
                                        this.tableau.get(action.getFromIdx()).add(card);
                                        column.remove(column.size() - 1);
                                    }
                                }
                        }
                    } else if (action.getFromPos() == MoveAction.Position.POS_FOUNDATION) {
                        switch(action.getToPos()) {
                            case POS_TABLEAU:
                                // Reverses a foundation-to-column move by taking the column's top
                                // card back to the source foundation.
                                column = this.tableau.get(action.getToIdx());
                                if (column.size() > 0) {
                                    movedCards.add(column.get(column.size() - 1));
                                    this.foundation.get(action.getFromIdx()).add(column.get(column.size() - 1));
                                    column.remove(column.size() - 1);
                                }
                                break;
                            case POS_FOUNDATION:
                                column = this.foundation.get(action.getToIdx());
                                if (column.size() > 0) {
                                    card = column.get(column.size() - 1);
                                    movedCards.add(card);
                                    this.foundation.get(action.getFromIdx()).add(card);
                                    column.remove(column.size() - 1);
                                }
                        }
                    } else if (action.getFromPos() == MoveAction.Position.POS_STOCK) {
                        switch(action.getToPos()) {
                            case POS_WASTE:
                                // Reverts a deal by moving each waste top to the front of the
                                // stock face down. Cards s0, s1 and s2 dealt in that order come
                                // back as s2, then s1, then s0 at the front, which restores s0,
                                // s1, s2.
                                for(k = 0; k < action.getCardCnt(); ++k) {
                                    if (this.waste.size() - 1 >= 0) {
                                        movedCards.add(this.waste.get(this.waste.size() - 1));
                                        this.stock.add(0, this.waste.get(this.waste.size() - 1));
                                        this.stock.get(0).setFaceUp(false);
                                        this.waste.remove(this.waste.size() - 1);
                                    }
                                }
                                break;
                            case POS_FOUNDATION:
                                // Reinserts the foundation top at its recorded stock index.
                                card = this.getFoundationTopCard(action.getToIdx());
                                this.foundation.get(action.getToIdx()).remove(card);
                                this.stock.add(action.getCardIndex(), card);
                                if (action.isFlip()) {
                                    if (card == null) {
                                        continue;
                                    }

                                    card.setFaceUp(false);
                                }

                                movedCards.add(card);
                                this.magicUndo = true;
                        }
                    } else if (action.getFromPos() == MoveAction.Position.POS_WASTE) {
                        switch(action.getToPos()) {
                            case POS_FOUNDATION:
                                // With a card index the card returns to that waste position;
                                // without one it goes back on top of the waste.
                                if (MoveAction.NON_MAGIC != action.getCardIndex()) {
                                    card = this.getFoundationTopCard(action.getToIdx());
                                    this.foundation.get(action.getToIdx()).remove(card);
                                    this.waste.add(action.getCardIndex(), card);
                                    if (action.isFlip()) {
                                        if (card == null) {
                                            continue;
                                        }

                                        card.setFaceUp(false);
                                    }

                                    movedCards.add(card);
                                    this.magicUndo = true;
                                } else {
                                    column = this.foundation.get(action.getToIdx());
                                    movedCards.add(column.get(column.size() - 1));
                                    this.waste.add(column.get(column.size() - 1));
                                    column.remove(column.size() - 1);
                                }
                                break;
                            case POS_TABLEAU:
                                // Takes the column's top card back onto the waste.
                                column = this.tableau.get(action.getToIdx());
                                movedCards.add(column.get(column.size() - 1));
                                this.waste.add(column.get(column.size() - 1));
                                column.remove(column.size() - 1);
                                break;
                            // Reverses a move of the waste into the stock: the whole stock is
                            // appended to the waste face up, and tiles drops by one.
                            case POS_STOCK:
                                movedCards.addAll(this.stock);
                                this.waste.addAll(this.stock);
                                this.stock.clear();
                                --this.tiles;

                                for(k = 0; k < this.waste.size(); ++k) {
                                    this.waste.get(k).setFaceUp(true);
                                }
                        }
                    }
                }
            }

            // The group is removed only after all of its actions are reverted. Each undo also
            // increments undos.
            this.undo.remove(this.undo.size() - 1);
            ++this.undos;
            return moveActionList;
        }
    }

    public boolean isMagicUndo() {
        return this.magicUndo;
    }

    public List<Card> waste() {
        return this.waste;
    }

    public Card[] getWaste() {
        return this.cardsToArray(this.waste);
    }

    /**
     * The last element is the top; returns null for an empty waste.
     */
    public Card getWasteTopCard() {
        return !this.waste.isEmpty() ? this.waste.get(this.waste.size() - 1) : null;
    }

    /**
     * As with the waste, the last element is the top, although didDealCard deals from index 0.
     */
    public Card getStockTopCard() {
        return !this.stock.isEmpty() ? this.stock.get(this.stock.size() - 1) : null;
    }

    private Card getTableauTopCard(int column) {
        if (!this.isTableauEmpty(column)) {
            List<Card> card2ColList = this.tableau.get(column);
            return card2ColList.get(card2ColList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Columns that are empty contribute nothing, so the list can hold fewer than seven cards.
     */
    public List<Card> getTableauTopCards() {
        List<Card> topCards = new ArrayList();

        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            Card card = this.getTableauTopCard(i);
            if (card != null) {
                topCards.add(card);
            }
        }

        return topCards;
    }

    /**
     * For each column that still has a face-down card, returns its first face-up card, the lowest
     * one uncovered.
     */
    private List<Card> getTableauLastFaceUpCards() {
        List<Card> cards = new ArrayList();

        int i;
        for(i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableauContainsNotFaceUpCard(this.tableau(i))) {
                List<Card> cardList = this.tableau(i);
                Iterator<Card> iterator = cardList.iterator();

                while(iterator.hasNext()) {
                    Card card = iterator.next();
                    if (card.isFaceUp()) {
                        cards.add(card);
                        break;
                    }
                }
            }
        }

        return cards;
    }

    /**
     * True when any card in the list is face down; false for an empty list.
     */
    private boolean tableauContainsNotFaceUpCard(List<Card> tableau) {
        if (tableau.isEmpty()) {
            return false;
        } else {
            Iterator<Card> cards = tableau.iterator();

            Card card;
            do {
                if (!cards.hasNext()) {
                    return false;
                }

                card = cards.next();
            } while(card.isFaceUp());

            return true;
        }
    }

    private Card getFoundationTopCard(int column) {
        if (!this.foundation.get(column).isEmpty()) {
            List<Card> card2ColList = this.foundation.get(column);
            return card2ColList.get(this.foundation.get(column).size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Empty foundations contribute nothing, so the list can hold fewer than four cards.
     */
    public List<Card> getFoundationTopCards() {
        List<Card> topCards = new ArrayList();

        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            Card card = this.getFoundationTopCard(i);
            if (card != null) {
                topCards.add(card);
            }
        }

        return topCards;
    }

    /**
     * Pile 0 comes first, each pile from bottom to top.
     */
    public List<Card> getAllFoundationCards() {
        List<Card> cards = new ArrayList();

        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            cards.addAll(this.foundation.get(i));
        }

        return cards;
    }

    /**
     * Returns the index in the tableau, else in the foundations, else, for an ace, the first empty
     * foundation, and -1 otherwise. The result does not say which kind of pile it refers to.
     */
    private int getCardColumnIndex(Card card) {
        int i;
        for(i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableau.get(i).contains(card)) {
                return i;
            }
        }

        for(i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (this.foundation.get(i).contains(card)) {
                return i;
            }
        }

        if (Card.ACE == card.getRank()) {
            for(i = 0; i < NUM_FOUNDATIONS; ++i) {
                if (this.foundation.get(i).isEmpty()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the position within the first pile found holding the card, searching the tableau,
     * the foundations, the stock and then the waste; returns -1 when none holds it.
     */
    private int getCardIndex(Card card) {
        int i;
        int position;
        for(i = 0; i < NUM_TABLEAUS; ++i) {
            position = this.tableau.get(i).indexOf(card);
            if (-1 != position) {
                return position;
            }
        }

        for(i = 0; i < NUM_FOUNDATIONS; ++i) {
            position = this.foundation.get(i).indexOf(card);
            if (-1 != position) {
                return position;
            }
        }

        position = this.stock.indexOf(card);
        if (-1 != position) {
            return position;
        } else {
            return this.waste.indexOf(card);
        }
    }

    /**
     * Reads four fixed registry keys; an entry not yet registered comes back as null.
     */
    private List<Card> getAllAceCards() {
        List<Card> allAceCards = new ArrayList();
        allAceCards.add(allCards.get(39));
        allAceCards.add(allCards.get(26));
        allAceCards.add(allCards.get(13));
        allAceCards.add(allCards.get(0));
        return allAceCards;
    }

    /**
     * True as soon as any one foundation is empty, not only when all are.
     */
    private boolean isFoundationEmpty() {
        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (this.foundation.get(i).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as any one column is empty.
     */
    private boolean isTableauEmpty() {
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableau.get(i).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first empty column, or -1.
     */
    public int getTableauEmptyCol() {
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableau.get(i).isEmpty()) {
                return i;
            }
        }

        return -1;
    }

    private boolean belongToFoundation(Card card) {
        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (this.foundation.get(i).indexOf(card) >= 0) {
                return true;
            }
        }

        return false;
    }

    private int belongToWhichFoundationColumn(Card card) {
        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (this.foundation.get(i).contains(card)) {
                return i;
            }
        }

        return -1;
    }

    private int belongToWhichTableauColumn(Card card) {
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableau.get(i).contains(card)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Compares top cards with isEqual rather than by reference.
     */
    public boolean isFoundationTopCard(Card card) {
        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (!this.foundation.get(i).isEmpty()) {
                if (this.foundation.get(i).get(this.foundation.get(i).size() - 1).isEqual(card)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses indexOf, so the first matching position decides, and the result is true only when that
     * is the last position.
     */
    public boolean isWasteTopCard(Card card) {
        return !this.waste.isEmpty() && this.waste.size() - 1 == this.waste.indexOf(card);
    }

    public boolean belongWasteCard(Card card) {
        return !this.waste.isEmpty() && this.waste.indexOf(card) >= 0;
    }

    public boolean isStockTopCard(Card card) {
        return !this.stock.isEmpty() && this.stock.size() - 1 == this.stock.indexOf(card);
    }

    public boolean belongStockCard(Card card) {
        return !this.stock.isEmpty() && this.stock.indexOf(card) >= 0;
    }

    private boolean belongToTableau(Card card) {
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (this.tableau.get(i).indexOf(card) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares top cards with isEqual rather than by reference.
     */
    private boolean isTableauTopCard(Card card) {
        for(int i = 0; i < NUM_TABLEAUS; ++i) {
            if (!this.tableau.get(i).isEmpty()) {
                if (this.tableau.get(i).get(this.tableau.get(i).size() - 1).isEqual(card)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for a face-up card in a column that is not its top card, that is, a card inside a
     * face-up run.
     */
    public boolean isTableauOpenCard(Card card) {
        return card.isFaceUp() && this.belongToTableau(card) && !this.isTableauTopCard(card);
    }

    /**
     * True for a face-down card in a column.
     */
    public boolean isTableauCloseCard(Card card) {
        return !card.isFaceUp() && this.belongToTableau(card);
    }

    private int getEmptyFoundationColIndex() {
        for(int i = 0; i < NUM_FOUNDATIONS; ++i) {
            if (this.foundation.get(i).isEmpty()) {
                return i;
            }
        }

        return -1;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor exactly; draw3, shuffle, magicUndo and the
     * prepare lists are not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.stock);
        dest.writeTypedList(this.waste);

        int i;
        for(i = 0; i < NUM_FOUNDATIONS; ++i) {
            dest.writeTypedList(this.foundation.get(i));
        }

        for(i = 0; i < NUM_TABLEAUS; ++i) {
            dest.writeTypedList(this.tableau.get(i));
        }

        dest.writeTypedList(this.stock_bk);

        for(i = 0; i < NUM_TABLEAUS; ++i) {
            dest.writeTypedList(this.tableau_bk.get(i));
        }

        // The count goes first so the reader knows how many groups follow.
        dest.writeInt(this.undo.size());

        for(i = 0; i < this.undo.size(); ++i) {
            dest.writeTypedList(this.undo.get(i));
        }

        dest.writeInt(this.times);
        dest.writeInt(this.scores);
        dest.writeInt(this.moves);
        dest.writeInt(this.tiles);
        dest.writeInt(this.undos);
        dest.writeByte((byte)(this.won ? 1 : 0));
        dest.writeByte((byte)(this.firstAuto ? 1 : 0));
        dest.writeInt(this.board1Id);
        dest.writeInt(this.board3Id);
        dest.writeInt(this.mode);
        dest.writeInt(this.retryCount);
    }

    public int getBoard1Id() {
        return this.board1Id;
    }

    public int getBoard3Id() {
        return this.board3Id;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Lists the piles only; scores and the undo stack are left out.
     */
    public String toString() {
        return "Solitaire{stock=" + this.stock + ", waste=" + this.waste + ", foundation=" + this.foundation + ", tableau=" + this.tableau + '}';
    }

    public void setParticleCard(Card card) {
    }

    public boolean cardNotNull(Card card) {
        return card != null;
    }

    private Card[] cardsToArray(List<Card> cardList) {
        return cardList.toArray(new Card[cardList.size()]);
    }

    /**
     * Builds one array per pile, each sized to that pile.
     */
    private Card[][] cardsListToArray(List<List<Card>> cardLists) {
        Card[][] arrays = new Card[cardLists.size()][];

        for(int i = 0; i < cardLists.size(); ++i) {
            arrays[i] = this.cardsToArray(cardLists.get(i));
        }

        return arrays;
    }

    private MoveAction[] moveActionsToArray(ArrayList<MoveAction> moveActionList) {
        return moveActionList.toArray(new MoveAction[moveActionList.size()]);
    }

    private MoveAction[][] moveActionListToArray(ArrayList<ArrayList<MoveAction>> moveActionListList) {
        MoveAction[][] actions = new MoveAction[moveActionListList.size()][];

        for(int i = 0; i < moveActionListList.size(); ++i) {
            actions[i] = this.moveActionsToArray(moveActionListList.get(i));
        }

        return actions;
    }

    /**
     * Where a card lies: the kind of pile and its index, with index 0 for the waste and stock.
     */
    public static class CardPosition {
        public MoveAction.Position pos;
        public int idx;

        public CardPosition(MoveAction.Position pos, int idx) {
            this.pos = pos;
            this.idx = idx;
        }
    }
}
