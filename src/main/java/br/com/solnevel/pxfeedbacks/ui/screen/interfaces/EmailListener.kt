package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue

/**
 * Collects email answers, keyed by question key.
 */
internal interface EmailListener {
    /**
     * Add answer to adapter to send the feedback
     * @param key is the key to identify the question,
     * @param answer is the object with key and answer to send the feedback
     */
    fun addAnswersToAdapter(
        key: String,
        answer: ChoiceValue<*>
    )
}
