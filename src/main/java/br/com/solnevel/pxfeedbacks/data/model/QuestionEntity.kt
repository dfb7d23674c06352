/*
 * Describes one question by key, title, integer type and required flag, plus nullable optional
 * constraints, suggestions, choices and accepted MIME types.
 */
package br.com.solnevel.pxfeedbacks.data.model

data class QuestionEntity(
    val key: String,
    val title: String,
    val helpText: String?,
    val type: Int,
    val required: Boolean,
    val regex: String?,
    val minLength: Int?,
    val maxLength: Int?,
    val maxUploads: Int?,
    val suggestions: List<String>?,
    val choices: List<ChoiceEntity>?,
    val acceptMimeTypes: List<String>?
)
