/*
 * Parcelable creator for FancySaleOption: createFromParcel hands the parcel to its Parcel
 * constructor, and newArray returns an empty typed array of the requested size.
 */
package com.zallavia.app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a FancySaleOption from a parcel: its CREATOR. */
final class FancySaleOptionCreator implements Parcelable.Creator<FancySaleOption> {
    @Override
    public FancySaleOption createFromParcel(Parcel in) {
        return new FancySaleOption(in);
    }

    @Override
    public FancySaleOption[] newArray(int size) {
        return new FancySaleOption[size];
    }
}
