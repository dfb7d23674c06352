/*
 * View-side attachment file: a MIME type plus an optional File, null by default.
 */
package br.com.solnevel.pxfeedbacks.presentation.model

import java.io.File

data class AttachmentFileView(
    val mimeType: String,
    val file: File? = null
)
