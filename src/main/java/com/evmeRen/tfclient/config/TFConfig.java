/*
 * Immutable Parcelable carrying a light configuration between apps: the constructor stores seven
 * values, writeToParcel flattens them in a fixed order, and CREATOR rebuilds an instance by
 * reading that same order back.
 */
package com.evmeRen.tfclient.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Light configuration answered to a "load_c" request (extra "lcfg" of the API_UPDATE broadcast).
 */
public final class TFConfig implements Parcelable {
    public static final Parcelable.Creator<TFConfig> CREATOR = new Parcelable.Creator<TFConfig>() {
        @Override
        public TFConfig createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in constructor order,
            // which must match the write order exactly; booleans travel as ints and any non-zero
            // value reads back as true.
            return new TFConfig(in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt(),
                    in.readInt() != 0, in.readString(), in.createTypedArrayList(TFConfigLight.CREATOR));
        }

        @Override
        public TFConfig[] newArray(int size) {
            return new TFConfig[size];
        }
    };

    private final boolean canToggle;
    private final boolean hasLevels;
    private final boolean canSetLevel;
    private final int level;
    private final boolean setOn;
    private final String message;
    private final ArrayList<TFConfigLight> lights;

    /**
     * @param lights may be null when there are no lights to report
     */
    public TFConfig(boolean canToggle, boolean hasLevels, boolean canSetLevel, int level, boolean setOn,
                    String message, ArrayList<TFConfigLight> lights) {
        this.canToggle = canToggle;
        this.hasLevels = hasLevels;
        this.canSetLevel = canSetLevel;
        this.level = level;
        this.setOn = setOn;
        this.message = message;
        this.lights = lights;
    }

    public boolean canToggle() {
        return canToggle;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // For example canToggle true, hasLevels false, canSetLevel true goes out as 1, 0, 1 ahead
        // of level.
        out.writeInt(canToggle ? 1 : 0);
        out.writeInt(hasLevels ? 1 : 0);
        out.writeInt(canSetLevel ? 1 : 0);
        out.writeInt(level);
        out.writeInt(setOn ? 1 : 0);
        out.writeString(message);
        // a null list is written as -1 and read back as null
        out.writeTypedList(lights);
    }
}
