/*
 * Gson model of a podcast ad; JSON "text" fills description and "button-title" fills buttonText,
 * and every field defaults to null.
 */
package com.galvinia.app.http.dtos

import com.google.gson.annotations.SerializedName

data class PodcastAdsDTO(
    @SerializedName("title")
    val title: String? = null,

    @SerializedName("text")
    val description: String? = null,

    @SerializedName("image")
    val image: String? = null,

    @SerializedName("button-title")
    val buttonText: String? = null,

    @SerializedName("link")
    val link: String? = null
)
