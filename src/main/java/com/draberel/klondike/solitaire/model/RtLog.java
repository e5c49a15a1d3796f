/*
 * Carries two lists of Boolean values, tightList and relaxedList, and parcels them in that order.
 * The default constructor leaves both lists null until the setters supply them, while the parcel
 * constructor always builds fresh ArrayLists and fills them.
 */
package com.draberel.klondike.solitaire.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RtLog implements Parcelable {
    List<Boolean> tightList;
    List<Boolean> relaxedList;

    /**
     * The setters store the caller's list reference itself, so later changes to that list show
     * through the getters.
     */
    public void setTightList(List<Boolean> list) { tightList = list; }
    public void setRelaxedList(List<Boolean> list) { relaxedList = list; }
    public List<Boolean> getTightList() { return tightList; }
    public List<Boolean> getRelaxedList() { return relaxedList; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(tightList);
        dest.writeList(relaxedList);
    }

    public RtLog() {
    }

    protected RtLog(Parcel in) {
        this.tightList = new ArrayList<>();
        // Reads tightList before relaxedList, matching the order writeToParcel writes them.
        in.readList(this.tightList, Boolean.class.getClassLoader());
        this.relaxedList = new ArrayList<>();
        in.readList(this.relaxedList, Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RtLog> CREATOR = new Creator<RtLog>() {
        @Override
        public RtLog createFromParcel(Parcel source) {
            return new RtLog(source);
        }

        @Override
        public RtLog[] newArray(int size) {
            return new RtLog[size];
        }
    };
}
