/*
 * Converts attachment file data between the domain and view models, passing the MIME type and the
 * same nullable File reference through in both directions with no checks.
 */
package br.com.solnevel.pxfeedbacks.presentation.mapper

import br.com.solnevel.pxfeedbacks.domain.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.presentation.model.AttachmentFileView

open class AttachmentFilePresentationMapper : PresentationMapper<AttachmentFileView, AttachmentFile> {
    override fun mapToView(domain: AttachmentFile): AttachmentFileView {
        return AttachmentFileView(domain.mimeType, domain.file)
    }

    override fun mapFromView(view: AttachmentFileView): AttachmentFile {
        return AttachmentFile(view.mimeType, view.file)
    }
}
