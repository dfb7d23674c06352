/*
 * Holds a single attachment, identified only by its URL string.
 */
package br.com.solnevel.pxfeedbacks.domain.model

data class Attachment(
    val url: String
)
