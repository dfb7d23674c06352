/*
 * Binds a key to a mutable value of any type, usable wherever a ChoiceKey is expected.
 */
package br.com.solnevel.pxfeedbacks.ui.model

data class ChoiceValue<T>(
    override val key: String,
    var value: T
) : ChoiceKey()
