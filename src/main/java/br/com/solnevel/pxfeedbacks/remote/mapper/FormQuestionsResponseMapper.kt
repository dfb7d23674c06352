/*
 * Converts a whole question list between DTO and entity form by running each question through a
 * question mapper; order is kept and an empty list gives an empty list.
 */
package br.com.solnevel.pxfeedbacks.remote.mapper

import br.com.solnevel.pxfeedbacks.data.model.FormQuestionsEntity
import br.com.solnevel.pxfeedbacks.remote.dto.FormQuestionsDTO

open class FormQuestionsResponseMapper : DtoMapper<FormQuestionsDTO, FormQuestionsEntity> {

    /**
     * One mapper instance is reused for every question in both directions.
     */
    private val questionMapper = QuestionResponseMapper()

    override fun mapFromDto(dto: FormQuestionsDTO) =
        FormQuestionsEntity(dto.questions.map(questionMapper::mapFromDto))

    override fun mapToDto(entity: FormQuestionsEntity) =
        FormQuestionsDTO(entity.questions.map(questionMapper::mapToDto))
}
