/*
 * Pairs a MIME type with an optional file, which defaults to null.
 */
package br.com.solnevel.pxfeedbacks.domain.model

import java.io.File

data class AttachmentFile(
    val mimeType: String,
    val file: File? = null
)
