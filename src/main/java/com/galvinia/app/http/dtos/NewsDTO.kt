/*
 * Models one news item, with nested thumbnails, a category and a publication date, as Gson reads
 * it and as it crosses an Android Parcel. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them. Nested Parcelables go through writeParcelable, which records
 * their class so that readParcelable can find each one's CREATOR.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

data class NewsDTO(@SerializedName("id") val id: Int = 0,
                   @SerializedName("title") val title: String? = null,
                   @SerializedName("subtitle") val subtitle: String? = null,
                   @SerializedName("url") var url: String? = null,
                   @SerializedName("format") val format: NewsFormat? = null,
                   @SerializedName("thumbnails") val thumbnails: ThumbnailDTO? = null,
                   @SerializedName("pub_date") val pubDate: Date? = null,
                   @SerializedName("category") val category: NewsCategoryDTO? = null) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader)?.let { NewsFormat.values().get(it as Int) },
            source.readParcelable<ThumbnailDTO>(ThumbnailDTO::class.java.classLoader),
            source.readSerializable() as Date?,
            source.readParcelable<NewsCategoryDTO>(NewsCategoryDTO::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeString(subtitle)
        writeString(url)
        writeValue(format?.ordinal)
        writeParcelable(thumbnails, 0)
        writeSerializable(pubDate)
        writeParcelable(category, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsDTO> = object : Parcelable.Creator<NewsDTO> {
            override fun createFromParcel(source: Parcel): NewsDTO = NewsDTO(source)
            override fun newArray(size: Int): Array<NewsDTO?> = arrayOfNulls(size)
        }
    }
}
