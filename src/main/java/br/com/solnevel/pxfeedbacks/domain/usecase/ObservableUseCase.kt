/*
 * Uses the same scheduling for multi-item streams: buildUseCaseObservable supplies the work, and
 * execute runs it on the io scheduler and emits to the observer on the main thread.
 */
package br.com.solnevel.pxfeedbacks.domain.usecase

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

abstract class ObservableUseCase<T, in Params> {
    private val disposables = CompositeDisposable()

    open fun execute(observer: DisposableObserver<T>, params: Params? = null) {
        val observable = this.buildUseCaseObservable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = observable.subscribeWith(observer)
        // Collected so that dispose() can stop further emissions to the observer; the composite
        // cannot be reused after that.
        addDisposable(disposable)
    }

    fun dispose() {
        disposables.dispose()
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected abstract fun buildUseCaseObservable(params: Params? = null): Observable<T>
}
