/*
 * Declares the Retrofit endpoints of the feedback tickets API: fetching the bug and feature forms,
 * posting their answers and uploading one multipart attachment. Each call returns an RxJava
 * Observable of a Retrofit Response, so non-2xx statuses arrive as a value to inspect rather than
 * as an error.
 */
package br.com.solnevel.pxfeedbacks.remote.service

import br.com.solnevel.pxfeedbacks.remote.dto.AttachmentDTO
import br.com.solnevel.pxfeedbacks.remote.dto.ChoiceKeyDTO
import br.com.solnevel.pxfeedbacks.remote.dto.FormQuestionsDTO

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Service interface usage to retrofit.
 */
interface PxFeedbacksService {

    @GET("api/v1/tickets/form/bugs")
    fun getReportBugsForm(@Query("email") generateWithEmail: Int): Observable<Response<FormQuestionsDTO>>

    @GET("api/v1/tickets/form/features")
    fun getReportFeaturesForm(@Query("email") generateWithEmail: Int): Observable<Response<FormQuestionsDTO>>

    /**
     * JvmSuppressWildcards keeps the parameter type as List<ChoiceKeyDTO> without a wildcard, so
     * Retrofit and Gson get a concrete element type.
     */
    @POST("api/v1/tickets/form/bugs/")
    fun sendFormBugs(@Body answers: List<@JvmSuppressWildcards ChoiceKeyDTO>): Observable<Response<ResponseBody>>

    @POST("api/v1/tickets/form/features/")
    fun sendFormFeatures(@Body answers: List<@JvmSuppressWildcards ChoiceKeyDTO>): Observable<Response<ResponseBody>>

    @Multipart
    @POST("api/v1/tickets/form/attachments/")
    fun sendFormAttachment(@Part file: MultipartBody.Part): Observable<Response<AttachmentDTO>>

}
