/*
 * Describes a playlist and its videos as Gson builds it from JSON, and parcels it for passing
 * between components; each VideoDTO in videocasts is written and rebuilt through VideoDTO's own
 * writeToParcel and CREATOR.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VideoPlaylistDTO(
        @field:SerializedName("id")
        val id: Int = 0,
        @field:SerializedName("title")
        val title: String? = null,
        @field:SerializedName("url")
        val url: String? = null,
        @field:SerializedName("image")
        val image: String? = null,
        @field:SerializedName("type")
        val type: String? = null,
        @field:SerializedName("videocasts")
        val videocasts: List<VideoDTO>? = null
) : Parcelable {
    /**
     * Reads follow the order of writeToParcel; createTypedArrayList uses VideoDTO.CREATOR to
     * rebuild each element.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.createTypedArrayList(VideoDTO.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeString(url)
        writeString(image)
        writeString(type)
        // A null list is written as a negative count, so the constructor gets null back rather
        // than an empty list.
        writeTypedList(videocasts)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoPlaylistDTO> = object : Parcelable.Creator<VideoPlaylistDTO> {
            override fun createFromParcel(source: Parcel): VideoPlaylistDTO = VideoPlaylistDTO(source)
            override fun newArray(size: Int): Array<VideoPlaylistDTO?> = arrayOfNulls(size)
        }
    }
}
