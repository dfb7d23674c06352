/*
 * Pairs a MIME type string with an optional file that defaults to null.
 */
package br.com.solnevel.pxfeedbacks.data.model

import java.io.File

data class AttachmentFileEntity(
    val mimeType : String,
    val file : File? = null,
)
