/*
 * Gson model for one answer option: numeric value plus display text.
 */
package br.com.solnevel.pxfeedbacks.remote.dto

import com.google.gson.annotations.SerializedName

data class ChoiceDTO(

	@SerializedName("value")
	val value: Int,

	@SerializedName("text")
	val text: String
)
