package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

import br.com.solnevel.pxfeedbacks.ui.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue
import java.io.File

/**
 * Receives the answers and attachments on send, and requests for error messages, previews and file
 * options.
 */
internal interface FormAdapterListener {
    /**
     * Send the form with its answers and attachments
     * @param answersList is the list of answers to send the feedback
     * @param attachmentFiles is the list of attachments to send the feedback
     */
    fun onSendFormClick(
        answersList: List<ChoiceValue<*>>,
        attachmentFiles: List<AttachmentFile>
    )

    /**
     * Show an error message
     * @param message is the message to be shown
     */
    fun showMessageError(message: String)

    /**
     * Open the preview document
     * @param file is the file to be previewed
     */
    fun openDocumentPreviewClicked(file: File)

    /**
     * Open the bottom sheet with the options to attach a file
     */
    fun openBottomSheetFileOptions()

}
