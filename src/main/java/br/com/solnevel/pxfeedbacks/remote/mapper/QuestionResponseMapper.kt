/*
 * Converts one question between DTO and entity form field by field, delegating nested choices to a
 * choice mapper; both directions are symmetric, so a round trip keeps every field.
 */
package br.com.solnevel.pxfeedbacks.remote.mapper

import br.com.solnevel.pxfeedbacks.data.model.QuestionEntity
import br.com.solnevel.pxfeedbacks.remote.dto.QuestionDTO

class QuestionResponseMapper : DtoMapper<QuestionDTO, QuestionEntity> {

    /**
     * Created once per question mapper and shared by both directions.
     */
    private val choiceMapper = ChoiceResponseMapper()

    /**
     * Copies scalar fields directly and passes suggestions and mime type lists through as the same
     * list objects; a null choices list stays null rather than becoming empty.
     */
    override fun mapFromDto(dto: QuestionDTO) =
        QuestionEntity(
            key = dto.key,
            title = dto.title,
            helpText = dto.helpText,
            type = dto.type,
            required = dto.required,
            regex = dto.regex,
            minLength = dto.minLength,
            maxLength = dto.maxLength,
            maxUploads = dto.maxUploads,
            suggestions = dto.suggestions,
            choices = dto.choices?.map(choiceMapper::mapFromDto),
            acceptMimeTypes = dto.acceptMimeTypes
        )

    /**
     * Mirror of mapFromDto: each choice entity is turned back into a DTO in order, and null
     * choices stay null.
     */
    override fun mapToDto(entity: QuestionEntity) =
        QuestionDTO(
            key = entity.key,
            title = entity.title,
            helpText = entity.helpText,
            type = entity.type,
            required = entity.required,
            regex = entity.regex,
            minLength = entity.minLength,
            maxLength = entity.maxLength,
            maxUploads = entity.maxUploads,
            suggestions = entity.suggestions,
            choices = entity.choices?.map(choiceMapper::mapToDto),
            acceptMimeTypes = entity.acceptMimeTypes
        )
}
