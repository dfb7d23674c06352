/*
 * View-side form holding the ordered list of its question views.
 */
package br.com.solnevel.pxfeedbacks.presentation.model

data class FormQuestionsView(
    val questions: List<QuestionView>
)
