/*
 * Outcomes of sending a form; Failure and Success both carry only a message string, so the
 * subclass alone tells them apart.
 */
package br.com.solnevel.pxfeedbacks.presentation.state

import br.com.solnevel.pxfeedbacks.ui.view.statefullayout.StatefulLayout

sealed class SendFormState {
    object Loading : SendFormState()
    data class Error(val state: StatefulLayout.State): SendFormState()
    data class Failure(val message: String): SendFormState()
    data class Success(val message: String): SendFormState()
}
