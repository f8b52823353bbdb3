package com.valvobex.wallpaper.data.model.puzzle

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** A store item: [type] 1 is had by watching a reward ad, any other type costs [price] coins. */
class StoreItem(val type: Int, val amount: Int, val price: Int) : Serializable {
    private var loading = false

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading() = loading
}

/** The puzzle store: hint items and life items. */
class PuzzleStore(val hint: List<StoreItem>?, val life: List<StoreItem>?) : Parcelable, Serializable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PuzzleStore> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as PuzzleStore
            override fun newArray(size: Int) = arrayOfNulls<PuzzleStore>(size)
        }

        /** The items that ship with the app. */
        fun shipped() = PuzzleStore(
            listOf(StoreItem(1, 1, 0), StoreItem(2, 3, 30), StoreItem(2, 10, 80)),
            listOf(StoreItem(1, 1, 0), StoreItem(2, 3, 40), StoreItem(2, 10, 100))
        )
    }
}

fun emptyPuzzleStore() = PuzzleStore(emptyList(), emptyList())
