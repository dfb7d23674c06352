/*
 * Describes a fan art entry with title, link and image strings mapped by Gson from keys of the
 * same names, and is Parcelable so it can be placed in a Bundle or Intent.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FanArtDTO(
        @SerializedName("title") val title: String? = null,
        @SerializedName("link") val link: String? = null,
        @SerializedName("image") val image: String? = null
) : Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them: title, link, image; adding a
     * field means changing both places together.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(link)
        writeString(image)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FanArtDTO> = object : Parcelable.Creator<FanArtDTO> {
            override fun createFromParcel(source: Parcel): FanArtDTO = FanArtDTO(source)
            override fun newArray(size: Int): Array<FanArtDTO?> = arrayOfNulls(size)
        }
    }
}
