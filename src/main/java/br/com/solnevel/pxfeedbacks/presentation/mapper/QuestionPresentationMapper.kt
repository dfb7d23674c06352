/*
 * Converts form questions between the domain and view models. Scalar and list fields are copied as
 * they are, and the optional choice list is mapped through ChoicePresentationMapper. Arguments are
 * passed by position, so their order must keep matching the parameter order of the QuestionView
 * and Question constructors.
 */
package br.com.solnevel.pxfeedbacks.presentation.mapper

import br.com.solnevel.pxfeedbacks.domain.model.Question
import br.com.solnevel.pxfeedbacks.presentation.model.QuestionView

class QuestionPresentationMapper : PresentationMapper<QuestionView, Question> {
    private val choiceMapper = ChoicePresentationMapper()

    override fun mapToView(domain: Question): QuestionView {
        // A null choice list stays null rather than becoming empty, so absent choices stay
        // distinct from an empty list.
        val choiceViews = domain.choices?.map { choiceMapper.mapToView(it) }

        // The suggestions and acceptMimeTypes lists are passed as the same references, so the view
        // shares them with the domain object.
        return QuestionView(
            domain.key,
            domain.title,
            domain.helpText,
            domain.type,
            domain.required,
            domain.regex,
            domain.minLength,
            domain.maxLength,
            domain.maxUploads,
            domain.suggestions,
            choiceViews,
            domain.acceptMimeTypes
        )
    }

    override fun mapFromView(view: QuestionView): Question {
        // Null choices stay null here too, the same as in mapToView.
        val choices = view.choices?.map { choiceMapper.mapFromView(it) }

        return Question(
            view.key,
            view.title,
            view.helpText,
            view.type,
            view.required,
            view.regex,
            view.minLength,
            view.maxLength,
            view.maxUploads,
            view.suggestions,
            choices,
            view.acceptMimeTypes
        )
    }
}
