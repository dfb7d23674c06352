/*
 * Holds three image URLs of different sizes, mapped by Gson from their JSON keys, and parcels them
 * as plain strings so a thumbnail set can travel inside VideoDTO.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ThumbnailDTO(
        @field:SerializedName("img-16x9-760x428")
        val imageLarge: String? = null,
        @field:SerializedName("img-4x3-355x266")
        val imageMedium: String? = null,
        @field:SerializedName("img-4x3-100x75")
        val imageSmall: String? = null
) : Parcelable {
    /**
     * Reads large, medium, then small, the order writeToParcel writes them; because all three are
     * strings, a change to either order would swap URLs without any error.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(imageLarge)
        writeString(imageMedium)
        writeString(imageSmall)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThumbnailDTO> = object : Parcelable.Creator<ThumbnailDTO> {
            override fun createFromParcel(source: Parcel): ThumbnailDTO = ThumbnailDTO(source)
            override fun newArray(size: Int): Array<ThumbnailDTO?> = arrayOfNulls(size)
        }
    }
}
