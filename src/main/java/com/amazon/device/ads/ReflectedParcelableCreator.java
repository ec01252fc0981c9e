/*
 * Parcel factory that rebuilds Controller.ReflectedParcelable from a Parcel and allocates arrays
 * of that type with len slots.
 */
package com.amazon.device.ads;

import android.os.Parcel;
import android.os.Parcelable;

final class ReflectedParcelableCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel parcel) {
		return new Controller.ReflectedParcelable(parcel);
	}

	@Override
	public final Object[] newArray(final int len) {
		return new Controller.ReflectedParcelable[len];
	}
}
