/*
 * Converts keyed choice entries between the domain and view models. Star projections let one
 * mapper handle any value type.
 */
package br.com.solnevel.pxfeedbacks.presentation.mapper

import br.com.solnevel.pxfeedbacks.domain.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.presentation.model.ChoiceValueView

open class ChoiceValuePresentationMapper : PresentationMapper<ChoiceValueView<*>, ChoiceValue<*>> {
    /**
     * The value's type is never checked. The object the domain entry holds goes into the new view
     * as is.
     */
    override fun mapToView(domain: ChoiceValue<*>): ChoiceValueView<*> {
        return ChoiceValueView(domain.key, domain.value)
    }

    override fun mapFromView(view: ChoiceValueView<*>): ChoiceValue<*> {
        return ChoiceValue(view.key, view.value)
    }
}
