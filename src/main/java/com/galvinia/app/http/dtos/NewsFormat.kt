/*
 * Lists news formats. Gson maps JSON strings onto the constants, and query holds each constant's
 * string, which is null for ALL.
 */
package com.galvinia.app.http.dtos

import com.google.gson.annotations.SerializedName

enum class NewsFormat(val query: String?) {
    ALL(null),
    @SerializedName("standard")
    NEWS("standard"),
    @SerializedName("quote")
    REVIEW("quote"),
    @SerializedName("aside")
    SPECIAL("aside")
}
