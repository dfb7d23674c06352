/*
 * Copies key and value between ChoiceValueEntity and ChoiceValue in both directions. Because of
 * star projection, the value passes through without its type argument.
 */
package br.com.solnevel.pxfeedbacks.data.mapper

import br.com.solnevel.pxfeedbacks.data.model.ChoiceValueEntity
import br.com.solnevel.pxfeedbacks.domain.model.ChoiceValue

open class ChoiceValueMapper: EntityMapper<ChoiceValueEntity<*>, ChoiceValue<*>> {

    override fun mapFromEntity(entity: ChoiceValueEntity<*>): ChoiceValue<*> {
        return ChoiceValue(entity.key, entity.value)
    }

    override fun mapToEntity(domain: ChoiceValue<*>): ChoiceValueEntity<*> {
        return ChoiceValueEntity(domain.key, domain.value)
    }
}
