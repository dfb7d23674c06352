package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

import br.com.solnevel.pxfeedbacks.ui.model.AttachmentFile

/**
 * Receives a file chosen from the attachment options.
 */
internal interface ItemFileOptionListener {
    /**
     * Add attachment file to adapter to send the feedback
     * @param attachmentFile is the object with the file to send the feedback
     */
    fun addAttachmentFile(attachmentFile: AttachmentFile)
}
