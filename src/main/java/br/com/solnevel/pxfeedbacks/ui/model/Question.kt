/*
 * One form question with its input limits, choices and upload rules; as an AdapterItem it can sit
 * in a FormQuestions list.
 */
package br.com.solnevel.pxfeedbacks.ui.model

import br.com.solnevel.pxfeedbacks.ui.screen.adapter_model.AdapterItem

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
) : AdapterItem() {

    /**
     * Prefixes the title with an asterisk and a space only when required, so "Name" becomes "*
     * Name".
     */
    fun titleRequired(): String {
        return if (required) {
            "* $title"
        } else {
            title
        }
    }
}
