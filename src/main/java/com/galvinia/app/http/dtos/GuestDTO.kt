/*
 * Carries a guest's name, twitter and image strings, which Gson fills from the JSON keys of the
 * same names, and copies them through an Android Parcel. writeToParcel and the Parcel constructor
 * must handle the three strings in one fixed order, since a Parcel stores no field names.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GuestDTO(@SerializedName("name") val name: String? = null,
                    @SerializedName("twitter") val twitter: String? = null,
                    @SerializedName("image") val image: String? = null) : Parcelable {
    /**
     * Reads name, twitter and image back in the order they were written; a null string written out
     * comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(twitter)
        writeString(image)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuestDTO> = object : Parcelable.Creator<GuestDTO> {
            override fun createFromParcel(source: Parcel): GuestDTO = GuestDTO(source)
            override fun newArray(size: Int): Array<GuestDTO?> = arrayOfNulls(size)
        }
    }
}
