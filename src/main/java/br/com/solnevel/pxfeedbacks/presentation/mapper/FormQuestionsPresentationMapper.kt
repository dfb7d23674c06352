/*
 * Converts a whole form between the domain and view models by handing each question to an owned
 * QuestionPresentationMapper. List order and size are kept.
 */
package br.com.solnevel.pxfeedbacks.presentation.mapper

import br.com.solnevel.pxfeedbacks.domain.model.FormQuestions
import br.com.solnevel.pxfeedbacks.presentation.model.FormQuestionsView

open class FormQuestionsPresentationMapper : PresentationMapper<FormQuestionsView, FormQuestions> {
    /**
     * One instance is created per form mapper and reused for every question in both directions.
     */
    private val questionMapper = QuestionPresentationMapper()

    override fun mapToView(domain: FormQuestions): FormQuestionsView {
        // An empty question list yields a view with an empty list, not null.
        val questionViews = domain.questions.map { questionMapper.mapToView(it) }
        return FormQuestionsView(questionViews)
    }

    override fun mapFromView(view: FormQuestionsView): FormQuestions {
        val questions = view.questions.map { questionMapper.mapFromView(it) }
        return FormQuestions(questions)
    }
}
