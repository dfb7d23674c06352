/*
 * Pairs an integer value with a text label for one choice.
 */
package br.com.solnevel.pxfeedbacks.data.model

data class ChoiceEntity(
    val value : Int,
    val text : String,
)
