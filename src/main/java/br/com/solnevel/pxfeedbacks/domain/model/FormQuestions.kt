/*
 * Wraps the ordered list of questions that together make up one form.
 */
package br.com.solnevel.pxfeedbacks.domain.model

data class FormQuestions(
    val questions: List<Question>
)
