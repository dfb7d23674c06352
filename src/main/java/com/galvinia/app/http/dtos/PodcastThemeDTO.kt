/*
 * Carries one theme name, filled by Gson from the "verboseName" key, and lets it cross Android
 * components as a Parcelable. writeToParcel writes that string, and the Parcel constructor,
 * reached through CREATOR, reads it back.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PodcastThemeDTO(
        @field:SerializedName("verboseName")
        val verboseName: String? = null
) : Parcelable {
    /**
     * A null name written by writeToParcel comes back as null here.
     */
    constructor(source: Parcel) : this(
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(verboseName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PodcastThemeDTO> = object : Parcelable.Creator<PodcastThemeDTO> {
            override fun createFromParcel(source: Parcel): PodcastThemeDTO = PodcastThemeDTO(source)
            override fun newArray(size: Int): Array<PodcastThemeDTO?> = arrayOfNulls(size)
        }
    }
}
