/*
 * Receives each text answer as a ChoiceValue under its question key.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue

internal interface TextViewListener {
    fun addAnswersToAdapter(key: String, answer: ChoiceValue<*>)
}
