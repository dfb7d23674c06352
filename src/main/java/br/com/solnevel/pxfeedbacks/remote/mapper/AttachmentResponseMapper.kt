/*
 * Converts between an attachment DTO and its entity in both directions by copying the single url
 * field across.
 */
package br.com.solnevel.pxfeedbacks.remote.mapper

import br.com.solnevel.pxfeedbacks.data.model.AttachmentEntity
import br.com.solnevel.pxfeedbacks.remote.dto.AttachmentDTO

/**
 * Declared open, so a subclass can override either direction of the conversion.
 */
open class AttachmentResponseMapper : DtoMapper<AttachmentDTO, AttachmentEntity> {
    override fun mapFromDto(dto: AttachmentDTO): AttachmentEntity =
        AttachmentEntity(dto.url)
    override fun mapToDto(entity: AttachmentEntity): AttachmentDTO =
        AttachmentDTO(entity.url)
}
