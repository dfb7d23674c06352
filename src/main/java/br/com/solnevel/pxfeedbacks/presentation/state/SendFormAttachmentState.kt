/*
 * Outcomes of sending form attachments, from loading through two failure shapes to success.
 */
package br.com.solnevel.pxfeedbacks.presentation.state

import br.com.solnevel.pxfeedbacks.ui.view.statefullayout.StatefulLayout

sealed class SendFormAttachmentState {
    object Loading : SendFormAttachmentState()
    data class Error(val state: StatefulLayout.State): SendFormAttachmentState()
    data class Failure(val message: String): SendFormAttachmentState()
    /**
     * An empty URL list is still a Success.
     */
    data class Success(val urls: List<String>): SendFormAttachmentState()
}
