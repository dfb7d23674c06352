/*
 * Abstract base for values identified by a string key, extended by ChoiceValue.
 */
package br.com.solnevel.pxfeedbacks.domain.model

abstract class ChoiceKey{
    abstract val key: String
}
