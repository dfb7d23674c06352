/*
 * Pairs a name with an image address that Gson fills from the JSON keys "name" and "link", and is
 * Parcelable so it can travel in an Intent or Bundle.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EscalpoSolidarioDTO(@SerializedName("name") val name: String? = null,
                               @SerializedName("link") val image: String? = null) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * The write order, name then image, must match the Parcel constructor's read order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(image)
    }

    companion object {
        /**
         * Android finds CREATOR as a static field, which JvmField provides.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EscalpoSolidarioDTO> = object : Parcelable.Creator<EscalpoSolidarioDTO> {
            override fun createFromParcel(source: Parcel): EscalpoSolidarioDTO = EscalpoSolidarioDTO(source)
            override fun newArray(size: Int): Array<EscalpoSolidarioDTO?> = arrayOfNulls(size)
        }
    }
}
