/*
 * Holds an attachment reference as a single URL string.
 */
package br.com.solnevel.pxfeedbacks.data.model

data class AttachmentEntity(
    val url: String
)
