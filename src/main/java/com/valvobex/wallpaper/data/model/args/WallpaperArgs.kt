package com.valvobex.wallpaper.data.model.args

import android.os.Parcel
import android.os.Parcelable
import com.valvobex.wallpaper.data.model.Wallpaper
import java.io.Serializable

class WallpaperArgs(val source: String, val wallpaper: Wallpaper?) : Parcelable, Serializable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WallpaperArgs> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as WallpaperArgs
            override fun newArray(size: Int) = arrayOfNulls<WallpaperArgs>(size)
        }
    }
}
