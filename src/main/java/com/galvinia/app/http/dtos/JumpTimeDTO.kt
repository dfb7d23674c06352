/*
 * Holds a start and an end time as longs, which Gson reads from the hyphenated keys start-time and
 * end-time, and passes them through an Android Parcel.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class JumpTimeDTO(
        @SerializedName("start-time")
        val startTime: Long = 0,
        @SerializedName("end-time")
        val endTime: Long = 0) : Parcelable {
    /**
     * Reads start and then end, the order writeToParcel uses; swapping either side would silently
     * swap the two values.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(startTime)
        writeLong(endTime)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JumpTimeDTO> = object : Parcelable.Creator<JumpTimeDTO> {
            override fun createFromParcel(source: Parcel): JumpTimeDTO = JumpTimeDTO(source)
            override fun newArray(size: Int): Array<JumpTimeDTO?> = arrayOfNulls(size)
        }
    }
}
