/*
 * Implements FormDataStore by passing each call, with its arguments and its returned Observable,
 * straight to a FormRemote. It adds no caching, mapping or threading of its own, so every emission
 * and error comes directly from the remote source.
 */
package br.com.solnevel.pxfeedbacks.data.store

import br.com.solnevel.pxfeedbacks.data.model.AttachmentEntity
import br.com.solnevel.pxfeedbacks.data.model.AttachmentFileEntity
import br.com.solnevel.pxfeedbacks.data.model.ChoiceValueEntity
import br.com.solnevel.pxfeedbacks.data.model.FormQuestionsEntity
import br.com.solnevel.pxfeedbacks.data.model.ResultEntity
import br.com.solnevel.pxfeedbacks.data.repository.FormDataStore
import br.com.solnevel.pxfeedbacks.data.repository.FormRemote
import br.com.solnevel.pxfeedbacks.remote.FormRemoteImpl

import io.reactivex.Observable

open class FormRemoteDataStore : FormDataStore {

    /**
     * Created at construction as a concrete FormRemoteImpl rather than passed in. Because the
     * field is private, using a different remote means subclassing this open class and overriding
     * its methods. Each instance owns its own remote.
     */
    private val formQuestionsRemote: FormRemote = FormRemoteImpl()

    override fun getReportBugsForm(generateFormWithEmail: Boolean): Observable<ResultEntity<FormQuestionsEntity>> {
        return formQuestionsRemote.getReportBugsForm(generateFormWithEmail)
    }

    override fun getReportFeaturesForm(generateFormWithEmail: Boolean): Observable<ResultEntity<FormQuestionsEntity>> {
        return formQuestionsRemote.getReportFeaturesForm(generateFormWithEmail)
    }

    override fun sendFormAttachment(file: AttachmentFileEntity): Observable<ResultEntity<AttachmentEntity>> {
        return formQuestionsRemote.sendFormAttachment(file)
    }

    override fun sendFormBugs(answers: List<ChoiceValueEntity<*>>): Observable<ResultEntity<*>> {
        return formQuestionsRemote.sendFormBugs(answers)
    }

    override fun sendFormFeatures(answers: List<ChoiceValueEntity<*>>): Observable<ResultEntity<*>> {
        return formQuestionsRemote.sendFormFeatures(answers)
    }

}
