package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue
import java.io.File

/**
 * Callbacks from the attachment question: record answers, refresh that holder and preview a file.
 */
internal interface FileAttachListener {
    /**
     * Add answer to adapter to send the feedback
     * @param key is the key to identify the question,
     * @param answer is the object with key and answer to send the feedback
     */
    fun addAnswersToAdapter(
        key: String,
        answer: ChoiceValue<*>,
    )

    /**
     * Update the view of the file attach view holder
     */
    fun updateViewFileAttachViewHolder()

    /**
     * Open the document preview
     * @param file is the file to be previewed
     */
    fun openDocumentPreviewViewHolder(file: File)
}
