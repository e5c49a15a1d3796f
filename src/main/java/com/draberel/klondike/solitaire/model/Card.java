/*
 * Models one playing card as a suit code (0–3) and a rank (1–13), plus face-up and highlight
 * flags, and makes it Parcelable so it can be passed through an Android Parcel. Identity for
 * equals, hashCode, isEqual and getId comes only from suit and rank, so two cards that differ only
 * in their flags count as the same card. The parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.draberel.klondike.solitaire.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {
    public static final int CLUBS = 0;
    public static final int DIAMONDS = 1;
    public static final int HEARTS = 2;
    public static final int SPADES = 3;

    public static final int ACE = 1;
    public static final int JACK = 11;
    public static final int QUEEN = 12;
    public static final int KING = 13;
    public static final int NUM_RANKS = 13;
    /**
     * Shared by every Card rather than stored per card, so setCardStyle changes it for all cards
     * at once, and it is never written to the parcel.
     */
    public static int cardStyle = 4;

    private int suit;
    private int rank;
    private boolean faceUp;
    private boolean glow;

    public static void setCardStyle(int style) {
        cardStyle = style;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSuit() {
        return suit;
    }

    public void setSuit(int suit) {
        this.suit = suit;
    }

    public boolean isBlack() {
        return ((suit == SPADES) || (suit == CLUBS));
    }

    /**
     * Compares the same two fields as equals but takes a Card directly, so other must not be null.
     */
    public boolean isEqual(Card other) {
        return rank == other.rank && suit == other.suit;
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    public void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public boolean isGlow() {
        return glow;
    }

    public boolean isRed() {
        return ((suit == DIAMONDS) || (suit == HEARTS));
    }

    /**
     * A suit code outside the four constants is neither red nor black, so such a card matches no
     * other card's color.
     */
    public boolean isSameColor(Card other) {
        return (this.isRed() && other.isRed()) || (this.isBlack() && other.isBlack());
    }

    public enum Type {
        TYPE_EMPTY,
        TYPE_STOCK,
        TYPE_FOUNDATION,
    }

    // Full suit card
    public Card(int rank, int suit) {
        this.rank = rank;
        this.suit = suit;
        this.faceUp = false;
        this.glow = false;
    }

    public Card(int rank, int suit, boolean isFaceUp) {
        this.rank = rank;
        this.suit = suit;
        this.faceUp = isFaceUp;
        this.glow = false;
    }

    // Parcel functions
    public Card(Parcel p) {
        // Reads in the exact order writeToParcel writes: suit, rank, then one byte each for faceUp
        // and glow, where 1 means true.
        setSuit(p.readInt());
        setRank(p.readInt());
        setFaceUp(p.readByte() == 1);
        setGlow(p.readByte() == 1);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * Clears only the two flags while suit and rank stay, so the card ends up face down and not
     * glowing.
     */
    public void reuse() {
        this.faceUp = false;
        this.glow = false;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(suit);
        p.writeInt(rank);
        p.writeByte((byte) (this.faceUp ? 1 : 0));
        p.writeByte((byte) (this.glow ? 1 : 0));
    }

    // object functions
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || getClass() != o.getClass()) return false;

        Card card = (Card) o;

        if (suit != card.suit) return false;
        return rank == card.rank;
    }

    @Override
    public int hashCode() {
        // Example: the queen of hearts gives 31*2+12 = 74.
        int result = suit;
        result = 31 * result + rank;
        return result;
    }

    @Override
    public String toString() {
        // Shows suit, rank and faceUp but not glow.
        return "Card{" +
                "suit=" + suit +
                ", rank=" + rank +
                ", faceUp=" + faceUp +
                '}';
    }

    public int getId() {
        // Packs suit and rank into one number, so the queen of hearts gives 2*13+12 = 38. With
        // ranks 1–13 the ids run from 1 (ace of clubs) to 52 (king of spades) without collisions.
        return suit * NUM_RANKS + rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
