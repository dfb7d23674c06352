/*
 * Closed set of outcomes for loading form questions, so an exhaustive when must handle all four
 * cases.
 */
package br.com.solnevel.pxfeedbacks.presentation.state

import br.com.solnevel.pxfeedbacks.presentation.model.FormQuestionsView
import br.com.solnevel.pxfeedbacks.ui.view.statefullayout.StatefulLayout

sealed class FormQuestionsState {
    object Loading : FormQuestionsState()
    /**
     * Carries a layout state rather than text, unlike Failure.
     */
    data class Error(val state: StatefulLayout.State): FormQuestionsState()
    data class Failure(val message: String): FormQuestionsState()
    data class Success(val view: FormQuestionsView): FormQuestionsState()
}
