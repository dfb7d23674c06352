/*
 * Gson model for an upload response, reading its JSON "url" field.
 */
package br.com.solnevel.pxfeedbacks.remote.dto

import com.google.gson.annotations.SerializedName

data class AttachmentDTO(

	@SerializedName("url")
	val url: String
)
