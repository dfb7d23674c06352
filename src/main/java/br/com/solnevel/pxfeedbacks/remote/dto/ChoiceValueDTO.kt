/*
 * Gson-serialized answer that pairs a string key with a value of any type T.
 */
package br.com.solnevel.pxfeedbacks.remote.dto

import com.google.gson.annotations.SerializedName

data class ChoiceValueDTO<T>(

	@SerializedName("key")
    override val key: String,

	@SerializedName("value")
	var value: T
): ChoiceKeyDTO()
