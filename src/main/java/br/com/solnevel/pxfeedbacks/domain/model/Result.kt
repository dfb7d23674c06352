/*
 * Wraps a nullable body with an optional message and HTTP code, both null by default.
 */
package br.com.solnevel.pxfeedbacks.domain.model

data class Result<T>(
    val body: T?,
    val message: String? = null,
    val httpCode: Int? = null,
)
