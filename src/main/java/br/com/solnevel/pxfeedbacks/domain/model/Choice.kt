/*
 * Holds one selectable option as an integer value plus its text.
 */
package br.com.solnevel.pxfeedbacks.domain.model

data class Choice(
    val value: Int,
    val text: String
)
