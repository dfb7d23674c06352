/*
 * Base type giving subclasses such as ChoiceValueView a string key.
 */
package br.com.solnevel.pxfeedbacks.presentation.model

abstract class ChoiceKeyView {
    abstract val key: String
}
