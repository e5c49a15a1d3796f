/*
 * Describes one game step: either moving cardCnt cards between two positions, each with an index,
 * or a face-up action, along with optional score, card index and flip values. It parcels the step
 * field by field. The three constructors share the first six values. Score stays 0 unless the
 * seven-argument form sets it, and cardIndex stays NON_MAGIC and flip false unless the
 * eight-argument form sets them. Enums travel as ordinals, so the parcel constructor and
 * writeToParcel must list the fields in the same order.
 */
package com.draberel.klondike.solitaire.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoveAction implements Parcelable {
    public static final int NON_MAGIC = -2;
    public enum Act { ACTION_MOVE, ACTION_FACE_UP }
    public enum Position { POS_NONE, POS_STOCK, POS_WASTE, POS_TABLEAU, POS_FOUNDATION }

    private Act act;
    private int cardCnt;
    private Position fromPos;
    private int fromIdx;
    private Position toPos;
    private int toIdx;
    /**
     * The sentinel −2 marks that no card index was supplied, and it is parcelled like any other
     * value.
     */
    private int cardIndex = NON_MAGIC;
    private boolean flip;
    private int score;

    public MoveAction(Act act, Position fromPos, Position toPos, int cardCnt, int fromIdx, int toIdx) {
        this.act = act;
        this.fromPos = fromPos;
        this.toPos = toPos;
        this.cardCnt = cardCnt;
        this.fromIdx = fromIdx;
        this.toIdx = toIdx;
    }

    public MoveAction(Act act, Position fromPos, Position toPos, int cardCnt, int fromIdx, int toIdx, int score) {
        this.act = act;
        this.fromPos = fromPos;
        this.toPos = toPos;
        this.cardCnt = cardCnt;
        this.fromIdx = fromIdx;
        this.toIdx = toIdx;
        this.score = score;
    }

    public MoveAction(Act act, Position fromPos, Position toPos, int cardCnt, int fromIdx, int toIdx, int cardIndex, boolean flip) {
        this.act = act;
        this.fromPos = fromPos;
        this.toPos = toPos;
        this.cardCnt = cardCnt;
        this.fromIdx = fromIdx;
        this.toIdx = toIdx;
        this.cardIndex = cardIndex;
        this.flip = flip;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public Act getAct() {
        return act;
    }

    /**
     * Returns the enum's position, so ACTION_FACE_UP gives 1. getFromInt and getToInt do the same
     * for Position, where POS_TABLEAU gives 3.
     */
    public int getActInt() {
        return act.ordinal();
    }

    public void setAct(Act act) {
        this.act = act;
    }

    public int getCardCnt() {
        return cardCnt;
    }

    public void setCardCnt(int cardCnt) {
        this.cardCnt = cardCnt;
    }

    public Position getFromPos() {
        return fromPos;
    }

    public int getFromInt() {
        return fromPos.ordinal();
    }

    public void setFromPos(Position fromPos) {
        this.fromPos = fromPos;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }

    public Position getToPos() {
        return toPos;
    }

    public int getToInt() {
        return toPos.ordinal();
    }

    public void setToPos(Position toPos) {
        this.toPos = toPos;
    }

    public int getToIdx() {
        return toIdx;
    }

    public void setToIdx(int toIdx) {
        this.toIdx = toIdx;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    private MoveAction(Parcel p) {
        // Ordinals are turned back into constants by indexing values(). Reordering or inserting
        // enum constants therefore changes how earlier parcels decode, and an out-of-range number
        // throws ArrayIndexOutOfBoundsException.
        this.act = Act.values()[p.readInt()];
        this.fromPos = Position.values()[p.readInt()];
        this.toPos = Position.values()[p.readInt()];
        this.cardCnt = p.readInt();
        this.fromIdx = p.readInt();
        this.toIdx = p.readInt();
        this.cardIndex = p.readInt();
        this.flip = p.readByte() != 0;
        this.score = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // act, fromPos and toPos must be non-null here because ordinal() is called on each. The
        // nine values are written in the order the private constructor reads them, with flip
        // stored as one byte.
        dest.writeInt(act.ordinal());
        dest.writeInt(fromPos.ordinal());
        dest.writeInt(toPos.ordinal());
        dest.writeInt(cardCnt);
        dest.writeInt(fromIdx);
        dest.writeInt(toIdx);
        dest.writeInt(cardIndex);
        dest.writeByte((byte) (flip ? 1 : 0));
        dest.writeInt(score);
    }

    public static final Creator<MoveAction> CREATOR = new Creator<MoveAction>() {
        @Override
        public MoveAction createFromParcel(Parcel in) {
            return new MoveAction(in);
        }

        @Override
        public MoveAction[] newArray(int size) {
            return new MoveAction[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, including score and the cardIndex sentinel.
        return "MoveAction{" +
                "act=" + act +
                ", fromPos=" + fromPos +
                ", toPos=" + toPos +
                ", cardCnt=" + cardCnt +
                ", fromIdx=" + fromIdx +
                ", toIdx=" + toIdx +
                ", cardIndex=" + cardIndex +
                ", flip=" + flip +
                ", score=" + score +
                '}';
    }
}
