/*
 * Declares the domain-layer contract the interactors depend on. It offers the same five operations
 * as the data-layer stores, but typed with domain models such as FormQuestions, Attachment,
 * ChoiceValue and Result instead of their entity counterparts.
 */
package br.com.solnevel.pxfeedbacks.domain

import br.com.solnevel.pxfeedbacks.domain.model.Attachment
import br.com.solnevel.pxfeedbacks.domain.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.domain.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.domain.model.FormQuestions
import br.com.solnevel.pxfeedbacks.domain.model.Result

import io.reactivex.Observable

interface FormRepository {

    fun getReportBugsForm(generateFormWithEmail: Boolean): Observable<Result<FormQuestions>>
    fun getReportFeaturesForm(generateFormWithEmail: Boolean): Observable<Result<FormQuestions>>
    /**
     * Takes a single file; SendFormAttachment turns a list into one call per file.
     */
    fun sendFormAttachment(file: AttachmentFile): Observable<Result<Attachment>>
    fun sendFormBugs(answers: List<ChoiceValue<*>>): Observable<Result<*>>
    fun sendFormFeatures(answers: List<ChoiceValue<*>>): Observable<Result<*>>

}
