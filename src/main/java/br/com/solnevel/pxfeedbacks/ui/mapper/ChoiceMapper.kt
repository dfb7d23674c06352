/*
 * Converts a choice between its presentation and UI models by copying value and text unchanged
 * both ways. QuestionMapper uses it for each question's choices.
 */
package br.com.solnevel.pxfeedbacks.ui.mapper

import br.com.solnevel.pxfeedbacks.presentation.model.ChoiceView
import br.com.solnevel.pxfeedbacks.ui.model.Choice

internal class ChoiceMapper : Mapper<ChoiceView, Choice> {

    override fun mapToUI(view: ChoiceView): Choice = Choice(
        value = view.value,
        text = view.text
    )

    override fun mapFromUI(ui: Choice): ChoiceView = ChoiceView(
        value = ui.value,
        text = ui.text
    )

}
