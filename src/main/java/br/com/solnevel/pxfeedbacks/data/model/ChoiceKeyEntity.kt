/*
 * Sealed base class that requires every subclass to expose a string key.
 */
package br.com.solnevel.pxfeedbacks.data.model

sealed class ChoiceKeyEntity {
    abstract val key : String
}
