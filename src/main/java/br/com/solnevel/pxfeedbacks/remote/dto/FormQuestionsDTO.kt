/*
 * Gson model for a form, listing its questions under "form_questions".
 */
package br.com.solnevel.pxfeedbacks.remote.dto

import com.google.gson.annotations.SerializedName

data class FormQuestionsDTO(

	@SerializedName("form_questions")
	val questions: List<QuestionDTO>
)
