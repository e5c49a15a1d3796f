/*
 * Holds two SeaWorld_DrawStat records, draw1 and draw3, which are created together and reset
 * together. It parcels them as nested Parcelables in that fixed order, and the parcel constructor
 * reads them back in the same order.
 */
package com.draberel.klondike.solitaire.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GameStat implements Parcelable {
    private SeaWorld_DrawStat draw1;
    private SeaWorld_DrawStat draw3;

    public GameStat() {
        draw1 = new SeaWorld_DrawStat();
        draw3 = new SeaWorld_DrawStat();
    }
    public GameStat(Parcel parcel) {
        draw1 = parcel.readParcelable(SeaWorld_DrawStat.class.getClassLoader());
        draw3 = parcel.readParcelable(SeaWorld_DrawStat.class.getClassLoader());
    }

    public SeaWorld_DrawStat getDraw1() {
        return draw1;
    }

    public SeaWorld_DrawStat getDraw3() {
        return draw3;
    }

    /**
     * Delegates to each record in turn and keeps the same two record objects.
     */
    public void reset() {
        draw1.reset();
        draw3.reset();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(draw1, flags);
        dest.writeParcelable(draw3, flags);
    }

    /**
     * True only while both records have zero won and zero lost counts; for example, a single win
     * counted in draw3 makes it false.
     */
    public boolean isFirstRound() {
        return draw1.getWonCnt() + draw1.getLostCnt() + draw3.getWonCnt() + draw3.getLostCnt() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameStat> CREATOR = new Creator<GameStat>() {
        @Override
        public GameStat createFromParcel(Parcel parcel) {
            return new GameStat(parcel);
        }

        @Override
        public GameStat[] newArray(int i) {
            return new GameStat[i];
        }
    };
}
