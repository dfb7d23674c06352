/*
 * Converts key and value pairs between DTO and entity form; the star projections leave the value's
 * element type unchecked.
 */
package br.com.solnevel.pxfeedbacks.remote.mapper

import br.com.solnevel.pxfeedbacks.data.model.ChoiceValueEntity
import br.com.solnevel.pxfeedbacks.remote.dto.ChoiceValueDTO

/**
 * Declared open so a subclass can replace either conversion.
 */
open class ChoiceValueResponseMapper : DtoMapper<ChoiceValueDTO<*>, ChoiceValueEntity<*>> {
    override fun mapFromDto(dto: ChoiceValueDTO<*>): ChoiceValueEntity<*> =
        ChoiceValueEntity(dto.key, dto.value)
    override fun mapToDto(entity: ChoiceValueEntity<*>): ChoiceValueDTO<*> =
        ChoiceValueDTO(entity.key, entity.value)
}
