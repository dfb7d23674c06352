/*
 * Common supertype that lets values of any type be handled through one string key.
 */
package br.com.solnevel.pxfeedbacks.ui.model

abstract class ChoiceKey {
    abstract val key: String
}
