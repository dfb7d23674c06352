/*
 * Describes one video from the API and parcels it field by field so it can pass between Android
 * components; the Parcel constructor must read exactly what writeToParcel writes, in the same
 * order. getSubtitle builds display text from the product, episode and publish date.
 */
package com.galvinia.app.http.dtos

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.google.gson.annotations.SerializedName
import com.galvinia.app.GalviNiaApplication
import com.galvinia.app.R
import com.galvinia.app.utils.Utils

import java.util.Date

data class VideoDTO(
  @field:SerializedName("id")
  val id: Int = 0,
  @field:SerializedName("url")
  var url: String? = null,
  @field:SerializedName("video_url")
  val youtubeVideoUrl: String? = null,
  @field:SerializedName("published_at")
  val publishedAt: Date? = null,
  @field:SerializedName("title")
  val title: String? = null,
  @field:SerializedName("product")
  val product: VideoProduct? = null,
  @field:SerializedName("episode")
  val episode: String? = null,
  @field:SerializedName("thumbnails")
  val thumbnails: ThumbnailDTO? = null
) : Parcelable {
  constructor(source: Parcel) : this(
    source.readInt(),
    source.readString(),
    source.readString(),
    source.readSerializable() as Date?,
    source.readString(),
    // product is parcelled as its ordinal, or null
    source.readValue(Int::class.java.classLoader)?.let {
      // The ordinal indexes values(), so writer and reader must share the same enum declaration
      // order, or a different product or an out-of-range error results.
      return@let VideoProduct.values()[it as Int]
    },
    source.readString(),
    source.readParcelable<ThumbnailDTO>(ThumbnailDTO::class.java.classLoader)
  )

  /**
   * With a non-empty episode and a product, returns the product name, a space, then the label
   * resource filled with episode and date; otherwise only the date as dd/MM/yyyy. publishedAt must
   * be non-null on both paths, since !! throws otherwise.
   */
  fun getSubtitle(context: Context): CharSequence {
    return if (!TextUtils.isEmpty(episode) && product != null) {
      TextUtils.concat(
        product.getDisplayName(context),
        " ",
        GalviNiaApplication.getApp().getString(
          R.string.label_media_subtitle_double,
          episode,
          Utils.formatDate("dd/MM/yyyy", publishedAt!!)
        ))
    } else {
      Utils.formatDate("dd/MM/yyyy", publishedAt!!)
    }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(id)
    writeString(url)
    writeString(youtubeVideoUrl)
    writeSerializable(publishedAt)
    writeString(title)
    // A null product is written as a null value, which readValue in the constructor returns as
    // null.
    writeValue(product?.ordinal)
    writeString(episode)
    writeParcelable(thumbnails, 0)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VideoDTO> = object : Parcelable.Creator<VideoDTO> {
      override fun createFromParcel(source: Parcel): VideoDTO = VideoDTO(source)
      override fun newArray(size: Int): Array<VideoDTO?> = arrayOfNulls(size)
    }
  }
}
