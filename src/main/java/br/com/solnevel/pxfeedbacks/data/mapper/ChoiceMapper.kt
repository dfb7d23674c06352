/*
 * Converts single answer options between ChoiceEntity and Choice in both directions, copying value
 * and text unchanged.
 */
package br.com.solnevel.pxfeedbacks.data.mapper

import br.com.solnevel.pxfeedbacks.data.model.ChoiceEntity
import br.com.solnevel.pxfeedbacks.domain.model.Choice

class ChoiceMapper: EntityMapper<ChoiceEntity, Choice> {

    override fun mapFromEntity(entity: ChoiceEntity): Choice {
        return Choice(entity.value, entity.text)
    }

    override fun mapToEntity(domain: Choice): ChoiceEntity {
        return ChoiceEntity(domain.value, domain.text)
    }
}
