/*
 * Lets any model go through a Parcel by writing its whole object graph with Java serialization, so
 * every field it holds must itself be Serializable.
 */
package com.valvobex.wallpaper.data.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** The models' Parcelable: each one passes through a Bundle as its serialized form. */
abstract class SerialParcelable : Parcelable, Serializable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        // @JvmField exposes CREATOR as the static field that the Parcelable machinery looks up by
        // name.
        @JvmField
        val CREATOR = object : Parcelable.Creator<SerialParcelable> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as SerialParcelable
            override fun newArray(size: Int) = arrayOfNulls<SerialParcelable>(size)
        }
    }
}
