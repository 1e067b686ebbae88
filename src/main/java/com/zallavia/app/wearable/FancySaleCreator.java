package com.zallavia.app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a FancySale from a parcel: its CREATOR. */
final class FancySaleCreator implements Parcelable.Creator<FancySale> {
    @Override
    public FancySale createFromParcel(Parcel in) {
        return new FancySale(in);
    }

    @Override
    public FancySale[] newArray(int size) {
        return new FancySale[size];
    }
}
