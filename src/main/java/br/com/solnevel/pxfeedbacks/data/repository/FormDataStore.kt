/*
 * Declares the data-layer contract for fetching the bug-report and feature-request question forms
 * and for sending an attachment or a set of answers. Each operation returns an RxJava Observable
 * of a ResultEntity wrapper.
 */
package br.com.solnevel.pxfeedbacks.data.repository

import br.com.solnevel.pxfeedbacks.data.model.AttachmentEntity
import br.com.solnevel.pxfeedbacks.data.model.AttachmentFileEntity
import br.com.solnevel.pxfeedbacks.data.model.ChoiceValueEntity
import br.com.solnevel.pxfeedbacks.data.model.FormQuestionsEntity
import br.com.solnevel.pxfeedbacks.data.model.ResultEntity

import io.reactivex.Observable

interface FormDataStore {

    /**
     * FormRemoteDataStore passes this flag to FormRemote unchanged, so its meaning is settled by
     * the remote implementation.
     */
    fun getReportBugsForm(generateFormWithEmail: Boolean): Observable<ResultEntity<FormQuestionsEntity>>
    fun getReportFeaturesForm(generateFormWithEmail: Boolean): Observable<ResultEntity<FormQuestionsEntity>>
    fun sendFormAttachment(file: AttachmentFileEntity): Observable<ResultEntity<AttachmentEntity>>
    fun sendFormBugs(answers: List<ChoiceValueEntity<*>>): Observable<ResultEntity<*>>
    fun sendFormFeatures(answers: List<ChoiceValueEntity<*>>): Observable<ResultEntity<*>>

}
