/*
 * Wraps one page of a paged podcast response: the podcasts plus the current page number and the
 * total number of pages. writeToParcel writes the list size, each podcast, then page and pages,
 * and createFromParcel reads them back in that exact order.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PodcastResponseDTO(

    @SerializedName("data")
    val data: ArrayList<PodcastDTO>,

    @SerializedName("page")
    val page: Int = 0,

    @SerializedName("pages")
    val pages: Int = 0

):Parcelable{

  companion object CREATOR : Parcelable.Creator<PodcastResponseDTO> {

    override fun createFromParcel(parcel: Parcel): PodcastResponseDTO {

      // No presence flag is read for data because it is non-null. The leading count alone decides
      // how many podcasts are read before page and pages.
      return PodcastResponseDTO(

          parcel.readInt().let { size ->

            ArrayList<PodcastDTO>(size).apply {

              for(i in 0 until size){
                this.add(PodcastDTO.CREATOR.createFromParcel(parcel))
              }

            }

          },

          parcel.readInt(),
          parcel.readInt()
      )
    }

    override fun newArray(size: Int): Array<PodcastResponseDTO?> {
      return arrayOfNulls(size)
    }

  }

  override fun describeContents(): Int {
    return 0
  }


  override fun writeToParcel(dest: Parcel, flags: Int) {

      dest.writeInt(data.size)
      data.forEach {podcastDTO ->

        podcastDTO.writeToParcel(dest, 0)

      }

      dest.writeInt(page)
      dest.writeInt(pages)

  }

}
