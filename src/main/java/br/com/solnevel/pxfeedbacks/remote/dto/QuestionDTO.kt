/*
 * Holds one form question as read from or written to JSON by Gson, with each property bound to its
 * snake_case key; only key, title, type and required are non-null, and the limits, suggestions,
 * choices and mime types may be absent.
 */
package br.com.solnevel.pxfeedbacks.remote.dto

import com.google.gson.annotations.SerializedName

data class QuestionDTO(
    @SerializedName("key") val key: String,
    @SerializedName("title") val title: String,
    @SerializedName("help_text") val helpText: String?,
    @SerializedName("type") val type: Int,
    @SerializedName("required") val required: Boolean,
    @SerializedName("regex_validator") val regex: String?,
    @SerializedName("min_length") val minLength: Int?,
    @SerializedName("max_length") val maxLength: Int?,
    @SerializedName("max_uploads") val maxUploads: Int?,
    @SerializedName("suggestions") val suggestions: List<String>?,
    @SerializedName("choices") val choices: List<ChoiceDTO>?,
    @SerializedName("accept_mime_types") val acceptMimeTypes: List<String>?,
)
