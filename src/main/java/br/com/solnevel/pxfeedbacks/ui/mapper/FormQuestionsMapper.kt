/*
 * Converts a whole form between the presentation and UI models. Each question goes through one
 * shared QuestionMapper, and list order is kept.
 */
package br.com.solnevel.pxfeedbacks.ui.mapper

import br.com.solnevel.pxfeedbacks.presentation.model.FormQuestionsView
import br.com.solnevel.pxfeedbacks.ui.model.FormQuestions
import br.com.solnevel.pxfeedbacks.ui.model.Question

internal class FormQuestionsMapper : Mapper<FormQuestionsView, FormQuestions> {

    private val questionMapper = QuestionMapper()

    override fun mapToUI(view: FormQuestionsView): FormQuestions = FormQuestions(
        questions = view.questions.map { question ->
            questionMapper.mapToUI(question)
        }
    )

    /**
     * The cast throws ClassCastException if any element of ui.questions is not a Question.
     */
    override fun mapFromUI(ui: FormQuestions): FormQuestionsView = FormQuestionsView(
        questions = ui.questions.map { question ->
            questionMapper.mapFromUI(question as Question)
        }
    )

}
