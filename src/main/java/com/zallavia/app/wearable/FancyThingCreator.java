package com.zallavia.app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a FancyThing from a parcel: its CREATOR. */
final class FancyThingCreator implements Parcelable.Creator<FancyThing> {
    @Override
    public FancyThing createFromParcel(Parcel in) {
        return new FancyThing(in);
    }

    @Override
    public FancyThing[] newArray(int size) {
        return new FancyThing[size];
    }
}
