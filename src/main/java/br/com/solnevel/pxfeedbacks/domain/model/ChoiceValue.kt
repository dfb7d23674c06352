/*
 * Stores a mutable value of any type under a fixed string key.
 */
package br.com.solnevel.pxfeedbacks.domain.model

data class ChoiceValue<T>(override val key:String, var value: T): ChoiceKey()
