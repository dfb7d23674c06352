/*
 * Describes one form question by key, title and integer type, plus nullable answer limits,
 * suggestions, choices and accepted MIME types.
 */
package br.com.solnevel.pxfeedbacks.domain.model

data class Question(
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
    val choices: List<Choice>?,
    val acceptMimeTypes: List<String>?
)
