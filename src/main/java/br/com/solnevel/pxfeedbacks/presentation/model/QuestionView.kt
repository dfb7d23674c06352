/*
 * View-side question definition. Its nullable fields are optional and pass through
 * QuestionPresentationMapper unchanged, null included.
 */
package br.com.solnevel.pxfeedbacks.presentation.model

data class QuestionView(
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
    val choices: List<ChoiceView>?,
    val acceptMimeTypes: List<String>?
)
