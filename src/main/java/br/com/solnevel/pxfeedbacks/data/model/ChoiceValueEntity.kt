/*
 * Keys a mutable value of type T, so changing the value changes equality and hash code.
 */
package br.com.solnevel.pxfeedbacks.data.model

data class ChoiceValueEntity<T>(
    override val key : String,
    var value : T
) : ChoiceKeyEntity()
