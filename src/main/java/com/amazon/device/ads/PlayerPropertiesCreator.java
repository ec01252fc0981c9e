/*
 * Parcel factory that rebuilds Controller.PlayerProperties from a Parcel and allocates arrays of
 * that type.
 */
package com.amazon.device.ads;

import android.os.Parcel;
import android.os.Parcelable;

final class PlayerPropertiesCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel parcel) {
		final Controller.PlayerProperties cpc = new Controller.PlayerProperties(parcel);
		return cpc;
	}

	@Override
	public final Object[] newArray(final int len) {
		// Slots in the new array stay null until the caller fills them.
		return new Controller.PlayerProperties[len];
	}

}
