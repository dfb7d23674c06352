/*
 * Receives answers keyed by question key, and a selection flag with an adapter position.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue

internal interface SingleChoiceListener {
    fun addAnswersToAdapter(key: String, answer: ChoiceValue<*>)

    fun onOtherSelected(
        isSelected: Boolean,
        adapterPosition: Int
    )
}
