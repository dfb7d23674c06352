/*
 * Pairs an optional File with its MIME type and an editable display name.
 */
package br.com.solnevel.pxfeedbacks.ui.model

import java.io.File

data class AttachmentFile(
    var displayName : String = "",
    val mimeType : String = "",
    val file : File? = null
)
