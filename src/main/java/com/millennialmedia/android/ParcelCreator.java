/*
 * Rebuilds ParcelableData objects from a Parcel and creates ParcelableData arrays, fulfilling the
 * Parcelable.Creator contract Android uses when unparcelling.
 */
package com.millennialmedia.android;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ParcelableData(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ParcelableData[i];
    }
}
