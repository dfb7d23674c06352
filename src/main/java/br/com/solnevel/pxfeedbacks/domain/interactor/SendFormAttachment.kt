/*
 * Sends a list of files by merging one repository upload stream per file. The collected results
 * are delivered through the listener rather than as emitted items.
 */
package br.com.solnevel.pxfeedbacks.domain.interactor

import br.com.solnevel.pxfeedbacks.domain.FormRepository
import br.com.solnevel.pxfeedbacks.domain.model.Attachment
import br.com.solnevel.pxfeedbacks.domain.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.domain.model.Result
import br.com.solnevel.pxfeedbacks.domain.usecase.CallbackUseCase

import io.reactivex.Observable

open class SendFormAttachment(
    private val formRepository: FormRepository
) : CallbackUseCase<List<Result<Attachment>>, List<AttachmentFile>>() {

    override fun buildUseCaseObservableWithCallback(
        params: List<AttachmentFile>?,
        listener: CallbackUseCaseListener<List<Result<Attachment>>>
    ): Observable<List<Result<Attachment>>> {
        params?.let {
            // Results are added here in the order they arrive. Since merge interleaves the
            // streams, this order can differ from the input order.
            val attachments = ArrayList<Result<Attachment>>()
            val observable: Observable<List<Result<Attachment>>> =
                it.map { attachmentFile ->
                    formRepository.sendFormAttachment(attachmentFile)
                        .doOnNext { attachment -> attachments.add(attachment) }
                }.let { observables -> Observable.merge(observables).ignoreElements() }
                 .doOnComplete { listener.onFinish(attachments) }
                 .toObservable()
            return observable
        } ?: throw IllegalStateException("Params can't be null")
    }

}
