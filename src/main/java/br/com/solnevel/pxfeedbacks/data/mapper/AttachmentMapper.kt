/*
 * Converts an upload response between AttachmentEntity and Attachment, in both directions, by
 * copying its url alone.
 */
package br.com.solnevel.pxfeedbacks.data.mapper

import br.com.solnevel.pxfeedbacks.data.model.AttachmentEntity
import br.com.solnevel.pxfeedbacks.domain.model.Attachment

open class AttachmentMapper: EntityMapper<AttachmentEntity, Attachment> {

    override fun mapFromEntity(entity: AttachmentEntity): Attachment {
        return Attachment(entity.url)
    }

    override fun mapToEntity(domain: Attachment): AttachmentEntity {
        return AttachmentEntity(domain.url)
    }
}
