/*
 * Describes a news category with an id, a name, a slug and an optional list of sub-categories,
 * filled by Gson and written to an Android Parcel by hand. writeToParcel and the creator's
 * createFromParcel must stay mirror images. Both handle the id, name and slug, then a presence
 * flag, then a count, then each sub-category in turn.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class NewsCategoryDTO(@SerializedName("id") val id: Long = 0,
                           @SerializedName("name") val name: String? = null,
                           @SerializedName("slug") val slug: String? = null,
                           @SerializedName("sub-categories") val subCategories: List<NewsSubCategoryDTO>? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(id)
        writeString(name)
        writeString(slug)
        // Copied to a local so the smart cast to non-null holds through the loop below.
        val subCategories = subCategories
        // A presence flag precedes the size and the items
        if (subCategories != null) {
            writeInt(1)
            writeInt(subCategories.size)
            for (subCategory in subCategories) {
                // Each item is written inline without its class name, so the reader has to call
                // the sub-category creator directly instead of readParcelable.
                subCategory.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsCategoryDTO> = object : Parcelable.Creator<NewsCategoryDTO> {
            override fun createFromParcel(`in`: Parcel): NewsCategoryDTO {
                val id = `in`.readLong()
                val name = `in`.readString()
                val slug = `in`.readString()
                val subCategories: ArrayList<NewsSubCategoryDTO>?

                if (`in`.readInt() != 0) {
                    // Reached only when the flag was non-zero, so an empty list is written as 1
                    // then 0 and reads back as an empty list rather than null.
                    var size = `in`.readInt()
                    subCategories = ArrayList(size)

                    // Counts down from the stored size, so with a size of 3 it reads exactly three
                    // items from the Parcel.
                    while (size != 0) {
                        subCategories.add(NewsSubCategoryDTO.CREATOR.createFromParcel(`in`)!!)
                        size--
                    }
                } else subCategories = null

                return NewsCategoryDTO(id, name, slug, subCategories)
            }

            override fun newArray(i: Int): Array<NewsCategoryDTO?> = arrayOfNulls(i)
        }
    }
}
