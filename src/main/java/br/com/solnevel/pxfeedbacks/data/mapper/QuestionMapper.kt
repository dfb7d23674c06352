/*
 * Converts questions in both directions, copying twelve fields by position and delegating choices
 * to ChoiceMapper.
 */
package br.com.solnevel.pxfeedbacks.data.mapper

import br.com.solnevel.pxfeedbacks.data.model.QuestionEntity
import br.com.solnevel.pxfeedbacks.domain.model.Question

class QuestionMapper: EntityMapper<QuestionEntity, Question> {

    private val choiceMapper = ChoiceMapper()

    /**
     * Arguments are positional, so reordering either constructor could silently swap values such
     * as minLength and maxLength if they share a type. A null choices list stays null instead of
     * becoming empty.
     */
    override fun mapFromEntity(entity: QuestionEntity): Question {
        return Question(
                entity.key,
                entity.title,
                entity.helpText,
                entity.type,
                entity.required,
                entity.regex,
                entity.minLength,
                entity.maxLength,
                entity.maxUploads,
                entity.suggestions,
                entity.choices?.map { choiceMapper.mapFromEntity(it) },
                entity.acceptMimeTypes
        )
    }

    override fun mapToEntity(domain: Question): QuestionEntity {
        return QuestionEntity(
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
                domain.choices?.map { choiceMapper.mapToEntity(it) },
                domain.acceptMimeTypes
        )
    }
}
