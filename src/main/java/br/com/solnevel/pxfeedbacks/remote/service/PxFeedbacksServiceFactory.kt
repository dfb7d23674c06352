/*
 * Builds the Retrofit client for PxFeedbacksService. The public factory makes an OkHttp client
 * with logging off, a header interceptor and the connectivity check. It then binds that client to
 * a base URL read from a system property, with a fallback, using RxJava2 call adapters and Gson
 * conversion. Each call creates a new client and service.
 */
package br.com.solnevel.pxfeedbacks.remote.service

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import br.com.solnevel.pxfeedbacks.infrastructure.`object`.PxFeedbacksHashApp

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object PxFeedbacksServiceFactory {

    /**
     * Factory method to create a PxFeedbacks service
     *
     * @return a service instance.
     */
    fun makePxFeedbacksService(): PxFeedbacksService {

        // Passing false sets the logging level to NONE, so no requests or bodies are logged.
        val okHttpClient = makeOkHttpClient(makeLoggingInterceptor(false))

        return makePxFeedbacksService(okHttpClient)
    }

    private fun makePxFeedbacksService(okHttpClient: OkHttpClient): PxFeedbacksService {
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("pxfeedbacks.api.url", "https://feedbacks.vendor.example"))
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(PxFeedbacksService::class.java)
    }

    private fun makeOkHttpClient(httpLoggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
        // Interceptors run in the order added: logging, then the header, then the connectivity
        // check. The 30-second timeout spans the whole call, including reading the body.
        return OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(makeAuthInterceptor())
            .addInterceptor(ConnectivityAwareInterceptor())
            .callTimeout(30L, TimeUnit.SECONDS)
            .build()
    }

    private fun makeLoggingInterceptor(isDebug: Boolean): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        logging.level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return logging
    }

    private fun makeAuthInterceptor(): Interceptor {
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // newBuilder works on a copy, and header replaces any existing X-Verification-Key
                // value on that copy.
                val newRequest =
                    request.newBuilder().header("X-Verification-Key", PxFeedbacksHashApp.hashApp)
                        .build()
                return chain.proceed(newRequest)
            }
        }
    }

}
