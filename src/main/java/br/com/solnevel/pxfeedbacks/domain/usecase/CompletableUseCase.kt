/*
 * Subscribes a subclass-built Completable on the io scheduler and reports completion or error to
 * the observer on the Android main thread. Each subscription goes into one composite, so dispose()
 * cancels every pending run.
 */
package br.com.solnevel.pxfeedbacks.domain.usecase

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

abstract class CompletableUseCase<in Params> {

    private val disposables = CompositeDisposable()

    /**
     * params defaults to null, so subclasses must handle a missing value.
     */
    open fun execute(observer: DisposableCompletableObserver, params: Params? = null) {
        val completable = this.buildUseCaseCompletable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = completable.subscribeWith(observer)
        addDisposable(disposable)
    }

    fun dispose() {
        disposables.dispose()
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected abstract fun buildUseCaseCompletable(params: Params? = null): Completable
}
