/*
 * Use case that requires a Boolean parameter, calls FormRepository.getReportFeaturesForm with it,
 * and returns the repository's Observable unchanged.
 */
package br.com.solnevel.pxfeedbacks.domain.interactor

import br.com.solnevel.pxfeedbacks.domain.FormRepository
import br.com.solnevel.pxfeedbacks.domain.model.FormQuestions
import br.com.solnevel.pxfeedbacks.domain.model.Result
import br.com.solnevel.pxfeedbacks.domain.usecase.ObservableUseCase

import io.reactivex.Observable

open class GetReportFeaturesForm(
        private val formRepository: FormRepository
) : ObservableUseCase<Result<FormQuestions>, Boolean>() {

    public override fun buildUseCaseObservable(params: Boolean?): Observable<Result<FormQuestions>> {
        // A null parameter is not given a default value; the elvis branch throws
        // IllegalStateException while the Observable is being built.
        params?.let {
            return formRepository.getReportFeaturesForm(it)
        } ?: throw IllegalStateException("Params can't be null")
    }

}
