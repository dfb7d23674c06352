/*
 * Converts a key-value answer between the presentation and UI models, copying the key and value as
 * they are. Star projections let one mapper handle values of any type.
 */
package br.com.solnevel.pxfeedbacks.ui.mapper

import br.com.solnevel.pxfeedbacks.presentation.model.ChoiceValueView
import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue

internal class ChoiceValueMapper : Mapper<ChoiceValueView<*>, ChoiceValue<*>> {

    override fun mapToUI(view: ChoiceValueView<*>): ChoiceValue<*> = ChoiceValue(
        key = view.key,
        value = view.value
    )

    override fun mapFromUI(ui: ChoiceValue<*>): ChoiceValueView<*> = ChoiceValueView(
        key = ui.key,
        value = ui.value
    )

}
