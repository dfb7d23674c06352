/*
 * Carries a news subcategory's id and name, parsed by Gson from the "id" and "name" keys, as a
 * Parcelable whose CREATOR reads the long and the string back in the same order writeToParcel
 * writes them.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NewsSubCategoryDTO(
        @SerializedName("id")
        val id: Long = 0,

        @SerializedName("name")
        var name: String? = null
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, p1: Int) {
        dest.writeLong(id)
        dest.writeString(name)
    }

    /**
     * Combines the fields as 31 * hash(id) + hash(name), with a null name counting as 0; for
     * example, id 1 with a null name gives 31 * 1 + 0 = 31.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = java.lang.Long.valueOf(this.id).hashCode()
        result = prime * result + if (this.name == null) 0 else this.name!!.hashCode()
        return result
    }

    /**
     * Equal only for the same runtime class with matching id and name, the same fields hashCode
     * uses, so equal objects share a hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null)
            return false
        if (javaClass != other.javaClass)
            return false
        val otherSubCategory = other as NewsSubCategoryDTO?
        if (this.id != otherSubCategory!!.id)
            return false
        if (this.name != otherSubCategory.name)
            return false
        return true
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsSubCategoryDTO?> = object :
            Parcelable.Creator<NewsSubCategoryDTO?> {
            override fun createFromParcel(source: Parcel): NewsSubCategoryDTO? =
                NewsSubCategoryDTO(
                    source.readLong(),
                    source.readString()
                )

            override fun newArray(size: Int): Array<NewsSubCategoryDTO?> {
                return arrayOfNulls(size)
            }
        }
    }
}
