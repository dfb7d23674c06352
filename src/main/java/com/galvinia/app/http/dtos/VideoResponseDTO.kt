/*
 * Wraps the list of VideoDTO items from a Gson response and makes it Parcelable so it can be
 * passed in Intents or Bundles.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideoResponseDTO(
    @SerializedName("data")
    val data: List<VideoDTO>? = null,
): Parcelable {

    /**
     * Reads back exactly what writeToParcel wrote, using VideoDTO.CREATOR; a null list written by
     * writeTypedList comes back as null.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(VideoDTO.CREATOR)
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoResponseDTO> = object : Parcelable.Creator<VideoResponseDTO> {
            override fun createFromParcel(source: Parcel): VideoResponseDTO {
                return VideoResponseDTO(source)
            }

            override fun newArray(size: Int): Array<VideoResponseDTO?> {
                return arrayOfNulls(size)
            }
        }
    }
}
