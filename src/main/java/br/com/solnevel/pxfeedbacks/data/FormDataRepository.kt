/*
 * Implements FormRepository by sending each call to a FormRemoteDataStore, mapping between
 * data-layer entities and domain models. Outgoing attachment files and answer lists become
 * entities before the call. Each response emitted by the returned Observable is wrapped in a
 * domain Result. The form fetches and the upload keep the mapped body, message and HTTP code,
 * while the answer submissions keep only the HTTP code.
 */
package br.com.solnevel.pxfeedbacks.data

import br.com.solnevel.pxfeedbacks.data.mapper.AttachmentFileMapper
import br.com.solnevel.pxfeedbacks.data.mapper.AttachmentMapper
import br.com.solnevel.pxfeedbacks.data.mapper.ChoiceValueMapper
import br.com.solnevel.pxfeedbacks.data.mapper.FormQuestionsMapper
import br.com.solnevel.pxfeedbacks.data.store.FormRemoteDataStore
import br.com.solnevel.pxfeedbacks.domain.FormRepository
import br.com.solnevel.pxfeedbacks.domain.model.Attachment
import br.com.solnevel.pxfeedbacks.domain.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.domain.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.domain.model.FormQuestions
import br.com.solnevel.pxfeedbacks.domain.model.Result

import io.reactivex.Observable

class FormDataRepository: FormRepository {

    /**
     * These mapper instances are reused for every call made on this repository.
     */
    private val questionMapper = FormQuestionsMapper()
    private val choiceValueMapper = ChoiceValueMapper()
    private val attachmentMapper = AttachmentMapper()
    private val attachmentFileMapper = AttachmentFileMapper()
    private val formRemoteDataStore = FormRemoteDataStore()

    override fun getReportBugsForm(generateFormWithEmail: Boolean): Observable<Result<FormQuestions>> {
        return formRemoteDataStore.getReportBugsForm(generateFormWithEmail)
                .map {
                    // A null body gives a Result with no data that still carries message and
                    // httpCode, so callers can read error responses.
                    Result(
                            if (it.body != null) questionMapper.mapFromEntity(it.body!!) else null,
                            it.message,
                            it.httpCode
                    )
                }
    }

    override fun getReportFeaturesForm(generateFormWithEmail: Boolean): Observable<Result<FormQuestions>> {
        return formRemoteDataStore.getReportFeaturesForm(generateFormWithEmail)
                .map {
                    Result(
                            if (it.body != null) questionMapper.mapFromEntity(it.body!!) else null,
                            it.message,
                            it.httpCode
                    )
                }
    }

    /**
     * The file is converted to an AttachmentFileEntity before upload, and the url of the returned
     * entity becomes the domain Attachment.
     */
    override fun sendFormAttachment(file: AttachmentFile): Observable<Result<Attachment>> {
        return formRemoteDataStore.sendFormAttachment(attachmentFileMapper.mapToEntity(file))
                .map {
                    Result(
                            if (it.body != null) attachmentMapper.mapFromEntity(it.body!!) else null,
                            it.message,
                            it.httpCode
                    )
                }
    }

    /**
     * Answers are mapped in list order, and the response body and message are dropped, so only
     * httpCode reaches the caller.
     */
    override fun sendFormBugs(answers: List<ChoiceValue<*>>): Observable<Result<*>> {
        return formRemoteDataStore.sendFormBugs(answers.map { choiceValueMapper.mapToEntity(it) })
                .map { Result<Nothing>(null, null, it.httpCode) }
    }

    override fun sendFormFeatures(answers: List<ChoiceValue<*>>): Observable<Result<*>> {
        return formRemoteDataStore.sendFormFeatures(answers.map { choiceValueMapper.mapToEntity(it) })
                .map { Result<Nothing>(null, null, it.httpCode) }
    }
}
