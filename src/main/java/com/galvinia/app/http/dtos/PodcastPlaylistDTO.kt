/*
 * Maps a playlist JSON object and its nested podcasts, which can travel as a Parcelable or become
 * a PlaylistEntity for storage. writeToParcel and createFromParcel share a fixed order: id, title,
 * url, image, type, then the podcast list as a presence flag, a count and each podcast's own
 * parcel data.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.galvinia.app.persistence.models.PlaylistEntity

data class PodcastPlaylistDTO(

    @SerializedName("id")
    val id: Int= 0,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("image")
    val image: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("podcasts")
    val podcasts: List<PodcastDTO>? = null

):Parcelable{

  /**
   * Copies id, url, title and image (as imageLarge) into a new PlaylistEntity, leaving type out.
   * It appends each podcast's entity in list order, and a null list adds nothing.
   */
  fun toEntity():PlaylistEntity{

    val playlist = PlaylistEntity()
      playlist.id = id
      playlist.url = url
      playlist.title = title
      playlist.imageLarge = image

    podcasts?.let {

      it.forEach {podcastDTO ->

        playlist.podcasts.add(podcastDTO.toEntity())
      }
    }

      return playlist
  }

companion object CREATOR : Parcelable.Creator<PodcastPlaylistDTO> {

  override fun createFromParcel(parcel: Parcel): PodcastPlaylistDTO {

    return PodcastPlaylistDTO(

        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),

        // A non-zero flag means the list is present, followed by its size and items
        if(parcel.readInt() != 0){

          // The count presizes the ArrayList and bounds the loop, so a count of 0 gives an empty
          // list rather than null.
          parcel.readInt().let { size ->

            ArrayList<PodcastDTO>(size).apply {

              for(i in 0 until size){
                this.add(PodcastDTO.CREATOR.createFromParcel(parcel))
              }

            }

          }

        }else{
          null
        }

    )
  }

  override fun newArray(size: Int): Array<PodcastPlaylistDTO?> {
    return arrayOfNulls(size)
  }

}

override fun describeContents(): Int {
  return 0
}

override fun writeToParcel(dest: Parcel, flags: Int) {

  dest.writeInt(id)
  dest.writeString(title)
  dest.writeString(url)
  dest.writeString(image)
  dest.writeString(type)

  // A list of two podcasts writes 1, 2, then both items in order. A null list writes only 0, which
  // reads back as null and not as an empty list.
  podcasts?.let {

    dest.writeInt(1)
    dest.writeInt(it.size)
    it.forEach {podcastDTO ->
      podcastDTO.writeToParcel(dest, 0)
    }

  } ?: kotlin.run{dest.writeInt(0)}

}

}
