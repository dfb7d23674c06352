/*
 * Converts attachments between the domain and view models by carrying the URL string across
 * unchanged. The URL is not checked or normalised in either direction.
 */
package br.com.solnevel.pxfeedbacks.presentation.mapper

import br.com.solnevel.pxfeedbacks.domain.model.Attachment
import br.com.solnevel.pxfeedbacks.presentation.model.AttachmentView

open class AttachmentPresentationMapper : PresentationMapper<AttachmentView, Attachment> {
    override fun mapToView(domain: Attachment): AttachmentView {
        return AttachmentView(domain.url)
    }

    override fun mapFromView(view: AttachmentView): Attachment {
        return Attachment(view.url)
    }
}
