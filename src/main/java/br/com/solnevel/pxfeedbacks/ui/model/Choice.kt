/*
 * One selectable option: an integer value paired with its text label.
 */
package br.com.solnevel.pxfeedbacks.ui.model

data class Choice(
    val value: Int,
    val text: String,
)
