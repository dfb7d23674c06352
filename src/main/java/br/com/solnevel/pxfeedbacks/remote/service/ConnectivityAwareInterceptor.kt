/*
 * Intercepts each OkHttp request and throws NoConnectivityException, an IOException, only when
 * both NetworkUtil checks on the application context fail; if either passes, the request goes on
 * unchanged.
 */
package br.com.solnevel.pxfeedbacks.remote.service

import br.com.solnevel.pxfeedbacks.PxFeedbacksApplication
import br.com.solnevel.pxfeedbacks.infrastructure.util.NetworkUtil

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class ConnectivityAwareInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!NetworkUtil.isNetworkAvailable(PxFeedbacksApplication.app!!) && !NetworkUtil.isInternetAccessible(PxFeedbacksApplication.app!!)) {
            throw NoConnectivityException()
        }
        val request: Request = chain.request()
        return chain.proceed(request)
    }
}
