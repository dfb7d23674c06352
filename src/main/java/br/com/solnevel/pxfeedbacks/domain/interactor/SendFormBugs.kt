/*
 * Use case that requires a non-null list of answers and passes it to FormRepository.sendFormBugs,
 * returning the repository's Observable unchanged.
 */
package br.com.solnevel.pxfeedbacks.domain.interactor

import br.com.solnevel.pxfeedbacks.domain.FormRepository
import br.com.solnevel.pxfeedbacks.domain.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.domain.model.Result
import br.com.solnevel.pxfeedbacks.domain.usecase.ObservableUseCase

import io.reactivex.Observable

open class SendFormBugs(
        private val formRepository: FormRepository
) : ObservableUseCase<Result<*>, List<ChoiceValue<*>>>() {

    override fun buildUseCaseObservable(params: List<ChoiceValue<*>>?): Observable<Result<*>> {
        // A null list throws IllegalStateException during building. An empty list is not rejected
        // here and is sent as it is.
        params?.let {
            return formRepository.sendFormBugs(it)
        } ?: throw IllegalStateException("Params can't be null")
    }

}
