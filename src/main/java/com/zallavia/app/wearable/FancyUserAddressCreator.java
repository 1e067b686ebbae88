/*
 * Parcelable creator for FancyUserAddress: createFromParcel passes the parcel to the
 * FancyUserAddress(Parcel) constructor, and newArray returns an empty typed array of the given
 * size.
 */
package com.zallavia.app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a FancyUserAddress from a parcel: its CREATOR. */
final class FancyUserAddressCreator implements Parcelable.Creator<FancyUserAddress> {
    @Override
    public FancyUserAddress createFromParcel(Parcel in) {
        return new FancyUserAddress(in);
    }

    @Override
    public FancyUserAddress[] newArray(int size) {
        return new FancyUserAddress[size];
    }
}
