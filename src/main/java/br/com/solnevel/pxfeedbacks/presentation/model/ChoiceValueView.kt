/*
 * Keyed choice with a generic value; key is fixed, value is mutable.
 */
package br.com.solnevel.pxfeedbacks.presentation.model

data class ChoiceValueView<T>(
    override val key: String,
    var value: T
) : ChoiceKeyView()
