/*
 * Converts a whole form by running its own QuestionMapper over every question. List order is kept
 * in both directions, and an empty question list maps to an empty list.
 */
package br.com.solnevel.pxfeedbacks.data.mapper

import br.com.solnevel.pxfeedbacks.data.model.FormQuestionsEntity
import br.com.solnevel.pxfeedbacks.domain.model.FormQuestions

open class FormQuestionsMapper: EntityMapper<FormQuestionsEntity, FormQuestions> {

    private val questionMapper = QuestionMapper()

    override fun mapFromEntity(entity: FormQuestionsEntity): FormQuestions {
        return FormQuestions(entity.questions.map { questionMapper.mapFromEntity(it) })
    }

    override fun mapToEntity(domain: FormQuestions): FormQuestionsEntity {
        return FormQuestionsEntity(domain.questions.map { questionMapper.mapToEntity(it) })
    }
}
