/*
 * Converts choices between DTO and entity form by copying value and text unchanged, with no
 * validation either way.
 */
package br.com.solnevel.pxfeedbacks.remote.mapper

import br.com.solnevel.pxfeedbacks.data.model.ChoiceEntity
import br.com.solnevel.pxfeedbacks.remote.dto.ChoiceDTO

class ChoiceResponseMapper : DtoMapper<ChoiceDTO, ChoiceEntity> {
    override fun mapFromDto(dto: ChoiceDTO): ChoiceEntity =
        ChoiceEntity(dto.value, dto.text)
    override fun mapToDto(entity: ChoiceEntity): ChoiceDTO =
        ChoiceDTO(entity.value, entity.text)
}
