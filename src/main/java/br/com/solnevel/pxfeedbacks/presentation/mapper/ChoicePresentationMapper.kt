/*
 * Converts one answer choice between the domain and view models, carrying its integer value and
 * display text unchanged. QuestionPresentationMapper uses it once for each choice.
 */
package br.com.solnevel.pxfeedbacks.presentation.mapper

import br.com.solnevel.pxfeedbacks.domain.model.Choice
import br.com.solnevel.pxfeedbacks.presentation.model.ChoiceView

class ChoicePresentationMapper : PresentationMapper<ChoiceView, Choice> {
    override fun mapToView(domain: Choice): ChoiceView {
        return ChoiceView(domain.value, domain.text)
    }

    override fun mapFromView(view: ChoiceView): Choice {
        return Choice(view.value, view.text)
    }
}
