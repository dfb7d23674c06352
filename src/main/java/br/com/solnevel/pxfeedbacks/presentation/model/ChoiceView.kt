/*
 * One selectable choice: an integer value and its display text.
 */
package br.com.solnevel.pxfeedbacks.presentation.model

data class ChoiceView(
    val value: Int,
    val text: String
)
