/*
 * Holds a podcast's detail payload as Gson maps it from JSON: a description, an editor, comments,
 * and optional lists of ads, guests, fan arts and two named segment lists. Every field is
 * nullable, so any key missing from the JSON stays null.
 */
package com.galvinia.app.http.dtos

import com.google.gson.annotations.SerializedName

data class PodcastDetailsDTO(

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("editor")
    val editor: EditorDTO? = null,

    @SerializedName("comments")
    val comments: String? = null,

    @SerializedName("ads")
    val ads: List<PodcastAdsDTO>? = null,

    @SerializedName("guests")
    val guests: List<GuestDTO>? = null,

    @SerializedName("cacete-de-agulha")
    val caceteDeAgulhaList: List<CaceteDeAgulhaDTO>? = null,

    @SerializedName("escalpo-solidario")
    val escalpoSolidarioList: List<EscalpoSolidarioDTO>? = null,

    @SerializedName("fan-arts")
    val fanArts: List<FanArtDTO>? = null

)
