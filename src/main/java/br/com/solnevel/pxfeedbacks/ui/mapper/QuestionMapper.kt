/*
 * Converts a form question between the presentation and UI models. It copies the key, texts, type,
 * validation limits and options field by field, and hands the choice list to a ChoiceMapper.
 * FormQuestionsMapper uses it for every question.
 */
package br.com.solnevel.pxfeedbacks.ui.mapper

import br.com.solnevel.pxfeedbacks.presentation.model.QuestionView
import br.com.solnevel.pxfeedbacks.ui.model.Question

internal class QuestionMapper : Mapper<QuestionView, Question> {

    private val choiceMapper = ChoiceMapper()

    /**
     * A null choice list stays null. Otherwise each choice is mapped in order, while suggestions
     * and accepted mime types pass through unchanged.
     */
    override fun mapToUI(view: QuestionView): Question = Question(
        key = view.key,
        title = view.title,
        helpText = view.helpText,
        type = view.type,
        required = view.required,
        regex = view.regex,
        minLength = view.minLength,
        maxLength = view.maxLength,
        maxUploads = view.maxUploads,
        suggestions = view.suggestions,
        choices = view.choices?.map { choice ->
            choiceMapper.mapToUI(choice)
        },
        acceptMimeTypes = view.acceptMimeTypes
    )

    /**
     * Mirrors mapToUI field for field, so a new field in either model needs an edit in both
     * methods.
     */
    override fun mapFromUI(ui: Question): QuestionView = QuestionView(
        key = ui.key,
        title = ui.title,
        helpText = ui.helpText,
        type = ui.type,
        required = ui.required,
        regex = ui.regex,
        minLength = ui.minLength,
        maxLength = ui.maxLength,
        maxUploads = ui.maxUploads,
        suggestions = ui.suggestions,
        choices = ui.choices?.map { choice ->
            choiceMapper.mapFromUI(choice)
        },
        acceptMimeTypes = ui.acceptMimeTypes
    )

}
