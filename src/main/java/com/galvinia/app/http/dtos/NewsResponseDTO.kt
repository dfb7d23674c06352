/*
 * Wraps the list of news items found under a response's data key and passes it through an Android
 * Parcel as a typed list.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NewsResponseDTO(@SerializedName("data") val data: List<NewsDTO>? = null) : Parcelable {
    constructor(source: Parcel) : this(
            source.createTypedArrayList(NewsDTO.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(data)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsResponseDTO> = object : Parcelable.Creator<NewsResponseDTO> {
            override fun createFromParcel(source: Parcel): NewsResponseDTO = NewsResponseDTO(source)
            override fun newArray(size: Int): Array<NewsResponseDTO?> = arrayOfNulls(size)
        }
    }
}
