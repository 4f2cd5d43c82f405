package com.obteria.client.core.common.data.parcel;

import android.os.Parcelable;

/**
 * A {@link Parcelable} marker interface.
 *
 */
public interface ParcelableItem extends Parcelable {
}
