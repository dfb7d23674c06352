/*
 * Carries one timed insertion (title, image, link, button label, start and end time) that Gson
 * decodes and Android components pass to each other as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the six fields in the same order, four strings and then two
 * longs, or values land in the wrong fields.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PodcastInsertionDTO(

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("image")
    val image: String? = null,

    @SerializedName("link")
    val link: String? = null,

    @SerializedName("button-title")
    val buttonTitle: String? = null,

    @SerializedName("start-time")
    val startTime: Long = 0,

    @SerializedName("end-time")
    val endTime: Long = 0

):Parcelable{

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PodcastInsertionDTO> {
        override fun createFromParcel(parcel: Parcel): PodcastInsertionDTO {

            return PodcastInsertionDTO(

                title = parcel.readString(),
                image = parcel.readString(),
                link = parcel.readString(),
                buttonTitle = parcel.readString(),
                startTime = parcel.readLong(),
                endTime = parcel.readLong()

            )

        }

        override fun newArray(size: Int): Array<PodcastInsertionDTO?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeString(title)
        dest.writeString(image)
        dest.writeString(link)
        dest.writeString(buttonTitle)
        // If the JSON has no times, they parcel as 0, because the Long fields default to 0 rather
        // than null.
        dest.writeLong(startTime)
        dest.writeLong(endTime)

    }

}
