/*
 * Implements FormRemote by calling the feedback web service and turning each response into a
 * ResultEntity. The form fetches map the response body through the questions mapper. The
 * attachment upload wraps the file in a multipart part. The two send methods convert answers to
 * DTOs and keep only the status code. All methods share one service instance held in a mutable
 * field, which the bugs-form fetch rebuilds before each request.
 */
package br.com.solnevel.pxfeedbacks.remote

import br.com.solnevel.pxfeedbacks.data.model.AttachmentEntity
import br.com.solnevel.pxfeedbacks.data.model.AttachmentFileEntity
import br.com.solnevel.pxfeedbacks.data.model.ChoiceValueEntity
import br.com.solnevel.pxfeedbacks.data.model.FormQuestionsEntity
import br.com.solnevel.pxfeedbacks.data.model.ResultEntity
import br.com.solnevel.pxfeedbacks.data.repository.FormRemote
import br.com.solnevel.pxfeedbacks.remote.dto.ChoiceKeyDTO
import br.com.solnevel.pxfeedbacks.remote.mapper.AttachmentResponseMapper
import br.com.solnevel.pxfeedbacks.remote.mapper.ChoiceValueResponseMapper
import br.com.solnevel.pxfeedbacks.remote.mapper.FormQuestionsResponseMapper
import br.com.solnevel.pxfeedbacks.remote.service.PxFeedbacksService
import br.com.solnevel.pxfeedbacks.remote.service.PxFeedbacksServiceFactory

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FormRemoteImpl: FormRemote {

    /**
     * Mutable so getReportBugsForm can swap in a newly built service; every other method uses
     * whichever instance is current at call time.
     */
    private var service: PxFeedbacksService = PxFeedbacksServiceFactory.makePxFeedbacksService()

    private val formQuestionMapper = FormQuestionsResponseMapper()
    private val attachmentMapper = AttachmentResponseMapper()
    private val choiceValueMapper = ChoiceValueResponseMapper()

    override fun getReportBugsForm(generateFormWithEmail: Boolean): Observable<ResultEntity<FormQuestionsEntity>> {
        service = PxFeedbacksServiceFactory.makePxFeedbacksService()
        // The boolean is sent as an integer flag: true becomes 1, false becomes 0.
        return service.getReportBugsForm(if (generateFormWithEmail) 1 else 0).map {
            with(it) {
                // When the response has no body, the entity's data is null, but the status message
                // and code are still passed through.
                ResultEntity(body()?.let { body -> formQuestionMapper.mapFromDto(body) }, message(), code())
            }
        }
    }

    override fun getReportFeaturesForm(generateFormWithEmail: Boolean): Observable<ResultEntity<FormQuestionsEntity>> {
        // Same mapping as the bugs form, but this uses the current shared service without
        // rebuilding it.
        return service.getReportFeaturesForm(if (generateFormWithEmail) 1 else 0).map {
            with(it) {
                ResultEntity(body()?.let { body -> formQuestionMapper.mapFromDto(body) }, message(), code())
            }
        }
    }

    override fun sendFormAttachment(file: AttachmentFileEntity): Observable<ResultEntity<AttachmentEntity>> {

        // With no file there is no request body, which leads to the error branch below; an
        // unparseable mime type gives a null media type.
        val requestFile = file.file?.let {
            RequestBody.create(file.mimeType.toMediaTypeOrNull(), it)
        }

        val body = requestFile?.let {
            // Sent under the multipart field name "file", carrying the file's own name.
            MultipartBody.Part.createFormData("file", file.file?.name, it)
        }

        // A missing file is reported as an error emitted by the returned Observable rather than
        // thrown from this call.
        return body?.let {
            service.sendFormAttachment(it).map {
                with(it) {
                    ResultEntity(body()?.let { body -> attachmentMapper.mapFromDto(body) }, message(), code())
                }
            }
        } ?: Observable.error(IllegalStateException("File can't be null"))
    }

    override fun sendFormBugs(answers: List<ChoiceValueEntity<*>>): Observable<ResultEntity<*>> {
        // Each answer is converted to a DTO in list order; an empty list yields an empty payload
        // list.
        val answersDTO = arrayListOf<ChoiceKeyDTO>().apply { answers.map { add(choiceValueMapper.mapToDto(it)) } }

        return service.sendFormBugs(answersDTO).map {
            // Only the HTTP status code is kept; the response body is ignored and data is null.
            ResultEntity<Any>(null, httpCode = it.code())
        }
    }

    override fun sendFormFeatures(answers: List<ChoiceValueEntity<*>>): Observable<ResultEntity<*>> {
        val answersDTO = arrayListOf<ChoiceKeyDTO>().apply { answers.map { add(choiceValueMapper.mapToDto(it)) } }

        return service.sendFormFeatures(answersDTO).map {
            ResultEntity<Any>(null, httpCode = it.code())
        }
    }
}
