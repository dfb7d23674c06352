/*
 * View-side attachment reference that holds only its URL string.
 */
package br.com.solnevel.pxfeedbacks.presentation.model

data class AttachmentView(
    val url: String
)
