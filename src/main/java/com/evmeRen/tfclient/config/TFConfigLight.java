/*
 * Immutable Parcelable describing one light: two strings, three ints and two more strings are
 * written in field order and read back by CREATOR in that same order.
 */
package com.evmeRen.tfclient.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One light entry of a {@link TFConfig}, as sent to other apps.
 */
public final class TFConfigLight implements Parcelable {
    public static final Parcelable.Creator<TFConfigLight> CREATOR = new Parcelable.Creator<TFConfigLight>() {
        @Override
        public TFConfigLight createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first readString fills refName and the
            // second displayName; reordering either side, or adding a field to only one of them,
            // shifts every later value.
            return new TFConfigLight(in.readString(), in.readString(), in.readInt(), in.readInt(),
                    in.readInt(), in.readString(), in.readString());
        }

        @Override
        public TFConfigLight[] newArray(int size) {
            return new TFConfigLight[size];
        }
    };

    private final String refName;
    private final String displayName;
    private final int version;
    private final int availability;
    private final int market;
    private final String marketId;
    private final String marketWebId;

    public TFConfigLight(String refName, String displayName, int version, int availability, int market,
                         String marketId, String marketWebId) {
        this.refName = refName;
        this.displayName = displayName;
        this.version = version;
        this.availability = availability;
        this.market = market;
        this.marketId = marketId;
        this.marketWebId = marketWebId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any of the strings may be null; Parcel writes and reads null strings, so a null market
        // id comes back as null.
        out.writeString(refName);
        out.writeString(displayName);
        out.writeInt(version);
        out.writeInt(availability);
        out.writeInt(market);
        out.writeString(marketId);
        out.writeString(marketWebId);
    }
}
