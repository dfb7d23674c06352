/*
 * Wraps a nullable body with an optional message and HTTP status code, both defaulting to null.
 */
package br.com.solnevel.pxfeedbacks.data.model

data class ResultEntity<T>(
    val body: T?,
    val message: String? = null,
    val httpCode: Int? = null,
)
