/*
 * Drives a report form screen: it loads a bug or feature questionnaire, uploads attachment files
 * and sends the answers, reporting each flow through its own LiveData state. Each fetch call first
 * sets Loading, then starts an interactor with a fresh inner subscriber that later posts Success
 * or Error. Attachment uploads return their results through two paths: upload results arrive in
 * onFinish, because the ViewModel passes itself as the listener, while thrown errors reach
 * FormAttachmentSubscriber. All interactors live as long as the ViewModel and are disposed
 * together in onCleared.
 */
package br.com.solnevel.pxfeedbacks.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.solnevel.pxfeedbacks.data.FormDataRepository
import br.com.solnevel.pxfeedbacks.domain.interactor.GetReportBugsForm
import br.com.solnevel.pxfeedbacks.domain.interactor.GetReportFeaturesForm
import br.com.solnevel.pxfeedbacks.domain.interactor.SendFormAttachment
import br.com.solnevel.pxfeedbacks.domain.interactor.SendFormBugs
import br.com.solnevel.pxfeedbacks.domain.interactor.SendFormFeatures
import br.com.solnevel.pxfeedbacks.domain.model.Attachment
import br.com.solnevel.pxfeedbacks.domain.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.domain.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.domain.model.FormQuestions
import br.com.solnevel.pxfeedbacks.domain.model.Result
import br.com.solnevel.pxfeedbacks.domain.usecase.CallbackUseCase
import br.com.solnevel.pxfeedbacks.infrastructure.enums.FormType
import br.com.solnevel.pxfeedbacks.presentation.mapper.AttachmentFilePresentationMapper
import br.com.solnevel.pxfeedbacks.presentation.mapper.ChoiceValuePresentationMapper
import br.com.solnevel.pxfeedbacks.presentation.mapper.FormQuestionsPresentationMapper
import br.com.solnevel.pxfeedbacks.presentation.model.AttachmentFileView
import br.com.solnevel.pxfeedbacks.presentation.model.ChoiceValueView
import br.com.solnevel.pxfeedbacks.presentation.state.FormQuestionsState
import br.com.solnevel.pxfeedbacks.presentation.state.SendFormAttachmentState
import br.com.solnevel.pxfeedbacks.presentation.state.SendFormState
import br.com.solnevel.pxfeedbacks.remote.service.NoConnectivityException
import br.com.solnevel.pxfeedbacks.ui.view.statefullayout.StatefulLayout

import io.reactivex.observers.DisposableObserver

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Implements the callback listener so that the attachment interactor can hand back the whole list
 * of upload results in one onFinish call.
 */
class ReportFormViewModel : ViewModel(),
    CallbackUseCase.CallbackUseCaseListener<List<Result<Attachment>>> {

    /**
     * Each interactor gets its own FormDataRepository instance.
     */
    private val getReportBugsForm = GetReportBugsForm(FormDataRepository())
    private val getReportFeaturesForm: GetReportFeaturesForm? = GetReportFeaturesForm(FormDataRepository())
    private val sendFormAttachment: SendFormAttachment? = SendFormAttachment(FormDataRepository())
    private val sendFormBugs: SendFormBugs? = SendFormBugs(FormDataRepository())
    private val sendFormFeatures: SendFormFeatures? = SendFormFeatures(FormDataRepository())

    private val formQuestionsMapper = FormQuestionsPresentationMapper()
    private val choiceValueMapper = ChoiceValuePresentationMapper()
    private val attachmentFileMapper = AttachmentFilePresentationMapper()

    /**
     * There is one state stream per flow, so loading the form, uploading and sending never
     * overwrite each other's state.
     */
    private val liveDataFormQuestionsState = MutableLiveData<FormQuestionsState>()
    private val liveDataSendFormAttachmentState = MutableLiveData<SendFormAttachmentState>()
    private val liveDataSendFormState = MutableLiveData<SendFormState>()

    /**
     * This list is shared across attachment sends and is the same list passed to the interactor.
     */
    private var attachments: MutableList<AttachmentFile> = mutableListOf()

    /**
     * Disposes all five interactors before the base class is cleared.
     */
    override fun onCleared() {
        getReportBugsForm.dispose()
        getReportFeaturesForm?.dispose()
        sendFormBugs?.dispose()
        sendFormFeatures?.dispose()
        sendFormAttachment?.dispose()
        super.onCleared()
    }

    /**
     * Returns the mutable LiveData itself, so callers observe the same instance that the
     * subscribers post to.
     */
    fun getReportForm() = liveDataFormQuestionsState

    fun getSendFormAttachment() = liveDataSendFormAttachmentState

    fun getSendFormState() = liveDataSendFormState

    /**
     * Loading is posted with postValue, so it is delivered on the main thread later. A FormType
     * other than BUGS or FEATURES leaves the state at Loading, with no interactor started.
     */
    fun fetchReportForm(generateFormWithEmail: Boolean, formType: FormType) {
        liveDataFormQuestionsState.postValue(FormQuestionsState.Loading)
        when (formType) {
            FormType.BUGS -> getReportBugsForm.execute(
                ReportFormSubscriber(),
                generateFormWithEmail
            )
            FormType.FEATURES -> {
                getReportFeaturesForm?.execute(
                    ReportFormSubscriber(),
                    generateFormWithEmail
                )
            }
            else -> { }
        }
    }

    fun fetchSendFormAttachment(attachmentsFileView: List<AttachmentFileView>) {
        // Set at once (sends start on the main thread), so an observer added next gets Loading,
        // not the state of an earlier send.
        liveDataSendFormAttachmentState.value = SendFormAttachmentState.Loading
        // Only this send's files are uploaded.
        attachments.clear()
        // Files are mapped and appended in the order of the view list.
        attachmentsFileView
            .map { attachments.add(attachmentFileMapper.mapFromView(it)) }

        // Passing this as the listener routes the upload results to onFinish.
        sendFormAttachment?.execute(
            FormAttachmentSubscriber(),
            attachments,
            this
        )
    }

    /**
     * A result without a body is a failed upload: the answers are not sent without it.
     */
    override fun onFinish(result: List<Result<Attachment>>) {
        // For example, with three results where the second has a null body, Error(ERROR) is posted
        // and no links are posted.
        if (result.any { it.body == null }) {
            liveDataSendFormAttachmentState.postValue(SendFormAttachmentState.Error(StatefulLayout.State.ERROR))
            return
        }
        // Links keep the order of the results. An empty result list posts Success with an empty
        // list.
        val linksAttachments: MutableList<String> = mutableListOf()
        result.forEach { attachmentResult ->
            if (attachmentResult.body != null) {
                linksAttachments.add(attachmentResult.body.url)
            }
        }
        liveDataSendFormAttachmentState.postValue(SendFormAttachmentState.Success(linksAttachments))
    }

    /**
     * setValue must run on the main thread. Setting the value at once means an observer sees
     * Loading before any result of this send.
     */
    fun fetchSendForm(answersView: List<ChoiceValueView<*>>, formType: FormType) {
        liveDataSendFormState.value = SendFormState.Loading
        val answers: MutableList<ChoiceValue<*>> = mutableListOf()

        // Answers are mapped in the same order as the views.
        answersView.map { answers.add(choiceValueMapper.mapFromView(it)) }

        // Any other FormType leaves the send state at Loading.
        when (formType) {
            FormType.BUGS -> sendFormBugs?.execute(FormSubscriber(), answers)
            FormType.FEATURES -> sendFormFeatures?.execute(FormSubscriber(), answers)
            else -> { }
        }
    }

    // Only a missing connection is shown as offline; every other failure is a generic error
    private fun getStateFromException(e: Throwable): StatefulLayout.State {
        // For example, an UnknownHostException and an IllegalStateException both give ERROR, while
        // NoConnectivityException gives OFFLINE.
        return when {
            e is NoConnectivityException -> StatefulLayout.State.OFFLINE
            e is TimeoutException
                    || e is SocketException
                    || e is UnknownHostException
                    || e is SocketTimeoutException -> StatefulLayout.State.ERROR
            else -> StatefulLayout.State.ERROR
        }
    }

    /**
     * Receives the loaded form. A missing body becomes a generic error, and a present body is
     * mapped to the view model before being posted as Success.
     */
    inner class ReportFormSubscriber: DisposableObserver<Result<FormQuestions>>() {
        override fun onNext(t: Result<FormQuestions>) {
            if (t.body == null) {
                liveDataFormQuestionsState.postValue(FormQuestionsState.Error(
                    StatefulLayout.State.ERROR
                ))
            } else
                liveDataFormQuestionsState.postValue(FormQuestionsState.Success(
                    formQuestionsMapper.mapToView(t.body)
                ))
        }

        /**
         * Passing the exception through getStateFromException lets the screen tell offline apart
         * from other failures.
         */
        override fun onError(e: Throwable) {
            liveDataFormQuestionsState.postValue(FormQuestionsState.Error(getStateFromException(e)))
        }

        override fun onComplete() {}
    }

    /**
     * Reports only failures: onNext does nothing, so Success for uploads is posted only from
     * onFinish.
     */
    inner class FormAttachmentSubscriber: DisposableObserver<List<Result<Attachment>>>() {
        override fun onNext(t: List<Result<Attachment>>) { }

        override fun onError(e: Throwable) {
            liveDataSendFormAttachmentState.postValue(SendFormAttachmentState.Error(getStateFromException(e)))
        }

        override fun onComplete() { }
    }

    /**
     * Receives the send result and maps its HTTP status to the send state.
     */
    inner class FormSubscriber: DisposableObserver<Result<*>>() {
        override fun onNext(t: Result<*>) {
            // A status outside 2xx is a server error. The message is always empty.
            if (t.httpCode in 200..299) liveDataSendFormState.postValue(SendFormState.Success(""))
            else liveDataSendFormState.postValue(SendFormState.Error(StatefulLayout.State.ERROR))
        }

        /**
         * A thrown error, such as no connectivity, maps to OFFLINE or ERROR through
         * getStateFromException.
         */
        override fun onError(e: Throwable) {
            liveDataSendFormState.postValue(SendFormState.Error(getStateFromException(e)))
        }

        override fun onComplete() { }
    }
}
