/*
 * Converts between AttachmentFileEntity and AttachmentFile in both directions, copying mimeType
 * and file unchanged, and is used by the repository before uploads.
 */
package br.com.solnevel.pxfeedbacks.data.mapper

import br.com.solnevel.pxfeedbacks.data.model.AttachmentFileEntity
import br.com.solnevel.pxfeedbacks.domain.model.AttachmentFile

open class AttachmentFileMapper: EntityMapper<AttachmentFileEntity, AttachmentFile> {

    override fun mapFromEntity(entity: AttachmentFileEntity): AttachmentFile {
        return AttachmentFile(entity.mimeType, entity.file)
    }

    override fun mapToEntity(domain: AttachmentFile): AttachmentFileEntity {
        return AttachmentFileEntity(domain.mimeType, domain.file)
    }
}
