/*
 * Converts attachment files between the presentation and UI models by copying the mime type and
 * file.
 */
package br.com.solnevel.pxfeedbacks.ui.mapper

import br.com.solnevel.pxfeedbacks.presentation.model.AttachmentFileView
import br.com.solnevel.pxfeedbacks.ui.model.AttachmentFile

internal class AttachmentFileMapper : Mapper<AttachmentFileView, AttachmentFile> {

    /**
     * The first AttachmentFile argument is always an empty string, and mapFromUI drops it, so it
     * does not survive a round trip.
     */
    override fun mapToUI(view: AttachmentFileView): AttachmentFile = AttachmentFile(
        "",
        mimeType = view.mimeType,
        file = view.file
    )

    override fun mapFromUI(ui: AttachmentFile): AttachmentFileView = AttachmentFileView(
        mimeType = ui.mimeType,
        file = ui.file
    )

}
