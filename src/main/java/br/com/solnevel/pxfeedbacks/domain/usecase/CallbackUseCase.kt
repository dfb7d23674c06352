/*
 * Runs a subclass-built Observable on the io scheduler and delivers its items on the Android main
 * thread, keeping each subscription so dispose() can cancel them all together. Subclasses supply
 * the stream through buildUseCaseObservableWithCallback and also receive the listener, which this
 * class passes on but never calls itself.
 */
package br.com.solnevel.pxfeedbacks.domain.usecase

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

abstract class CallbackUseCase<T, in Params> {
    private val disposables = CompositeDisposable()

    open fun execute(observer: DisposableObserver<T>, params: Params? = null, listener: CallbackUseCaseListener<T>) {
        val observable = this.buildUseCaseObservableWithCallback(params, listener)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = observable.subscribeWith(observer)
        addDisposable(disposable)
    }

    fun dispose() {
        // A disposed composite disposes any Disposable added afterwards, so calling execute after
        // this cancels the new subscription at once.
        disposables.dispose()
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected abstract fun buildUseCaseObservableWithCallback(params: Params? = null, listener: CallbackUseCaseListener<T>): Observable<T>

    interface CallbackUseCaseListener<T> {
        fun onFinish(result: T)
    }
}
