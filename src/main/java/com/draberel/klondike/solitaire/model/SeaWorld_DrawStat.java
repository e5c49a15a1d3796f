/*
 * Keeps the won and lost counts of one draw mode and carries them through a Parcel as two ints.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the ints back in the
 * order writeToParcel wrote them.
 */
package com.draberel.klondike.solitaire.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Won and lost counts of one draw mode. GameStat writes this class's name into stat.dat with
 * writeParcelable, so the name stays as it is, or saved statistics would no longer read back.
 */
public class SeaWorld_DrawStat implements Parcelable {
    /**
     * Both counters start at zero and change only through addWon, addLost and reset.
     */
    private int wonCnt;
    private int lostCnt;

    public SeaWorld_DrawStat() {
    }

    /**
     * Must read wonCnt and then lostCnt, the order in which writeToParcel writes them.
     */
    public SeaWorld_DrawStat(Parcel parcel) {
        wonCnt = parcel.readInt();
        lostCnt = parcel.readInt();
    }

    public int getWonCnt() {
        return wonCnt;
    }

    public int getLostCnt() {
        return lostCnt;
    }

    public void addWon() {
        wonCnt++;
    }

    public void addLost() {
        lostCnt++;
    }

    /**
     * Zeroes both counts in place, so anything holding this instance sees the cleared values.
     */
    public void reset() {
        wonCnt = 0;
        lostCnt = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(wonCnt);
        dest.writeInt(lostCnt);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds only plain ints and no file descriptors.
        return 0;
    }

    public static final Creator<SeaWorld_DrawStat> CREATOR = new Creator<SeaWorld_DrawStat>() {
        @Override
        public SeaWorld_DrawStat createFromParcel(Parcel parcel) {
            return new SeaWorld_DrawStat(parcel);
        }

        @Override
        public SeaWorld_DrawStat[] newArray(int i) {
            return new SeaWorld_DrawStat[i];
        }
    };
}
