package com.zallavia.app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a FancyThing from a parcel: its CREATOR. */
final class c_2 implements Parcelable.Creator<FancyThing> {
    @Override
    public FancyThing createFromParcel(Parcel in) {
        return new FancyThing(in);
    }

    @Override
    public FancyThing[] newArray(int size) {
        return new FancyThing[size];
    }
}
