/*
 * Wraps a list of QuestionEntity items as one form's questions.
 */
package br.com.solnevel.pxfeedbacks.data.model

data class FormQuestionsEntity(
    val questions: List<QuestionEntity>
)
