/*
 * Plain Gson target for a name and a link, with no Parcelable support.
 */
package com.galvinia.app.http.dtos

import com.google.gson.annotations.SerializedName

data class EditorDTO(@SerializedName("name") val name: String? = null,
                     @SerializedName("link")val link: String? = null
)
