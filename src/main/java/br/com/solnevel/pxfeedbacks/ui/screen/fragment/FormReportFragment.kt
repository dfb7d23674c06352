/*
 * Shows a bug or feature feedback form loaded through ReportFormViewModel and submits the user's
 * answers. The arguments set by newInstance supply the form type, the user's email and the error
 * images, and onViewCreated builds the adapter, observes the form state and starts the fetch. When
 * the form arrives, populateAdapter gives FormAdapter the questions, a footer, the required keys
 * and prefilled device answers, and FormAdapter calls back into this fragment through its listener
 * interfaces. On send, attachments are uploaded first and their URLs added to the answers before
 * the answers go out, and success is reported to the host activity.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.constants.Constants
import br.com.solnevel.pxfeedbacks.infrastructure.enums.FormType
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.showDialog
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.toBitmap
import br.com.solnevel.pxfeedbacks.presentation.viewmodel.ReportFormViewModel
import br.com.solnevel.pxfeedbacks.ui.mapper.AttachmentFileMapper
import br.com.solnevel.pxfeedbacks.ui.mapper.ChoiceValueMapper
import br.com.solnevel.pxfeedbacks.ui.mapper.FormQuestionsMapper
import br.com.solnevel.pxfeedbacks.ui.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.presentation.model.FormQuestionsView
import br.com.solnevel.pxfeedbacks.presentation.state.FormQuestionsState
import br.com.solnevel.pxfeedbacks.presentation.state.SendFormAttachmentState
import br.com.solnevel.pxfeedbacks.presentation.state.SendFormState
import br.com.solnevel.pxfeedbacks.ui.screen.FormAdapter
import br.com.solnevel.pxfeedbacks.ui.screen.adapter_model.AdapterItem
import br.com.solnevel.pxfeedbacks.ui.screen.adapter_model.Footer
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FeedbackSuccessListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FormAdapterListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.ItemFileOptionListener
import br.com.solnevel.pxfeedbacks.ui.view.statefullayout.StatefulLayout
import com.google.android.material.appbar.MaterialToolbar
import androidx.recyclerview.widget.RecyclerView
import br.com.solnevel.pxfeedbacks.ui.view.statefullayout.RecyclerStatefulLayout
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the adapter's listener for sending and previews and as the file-option listener for
 * adding attachments, so the adapter and the bottom sheet both route their results through this
 * class.
 */
class FormReportFragment : Fragment(), FormAdapterListener, ItemFileOptionListener {

    private val formQuestionsMapper = FormQuestionsMapper()
    private val choiceValueMapper = ChoiceValueMapper()
    private val attachmentFileMapper = AttachmentFileMapper()
    /**
     * A null email passed to newInstance arrives here as an empty string, because onCreate applies
     * orEmpty.
     */
    private var userEmail = ""
    /**
     * Stays empty until populateAdapter runs, so a file sheet opened before the form loads
     * receives no mime types.
     */
    private var mimeTypes: List<String> = emptyList()
    /**
     * Holds image bytes keyed by Int constants, which buildLayout reads through
     * Constants.NO_CONNECTION_ERROR and Constants.SERVER_ERROR.
     */
    private var hashMapByteArray: HashMap<Int, ByteArray> = hashMapOf()
    private lateinit var formAdapter: FormAdapter
    private lateinit var formType: FormType
    private lateinit var listenerFeedback: FeedbackSuccessListener
    private lateinit var formViewModel: ReportFormViewModel
    /**
     * Both getters look the view up again on each access through requireView, so they are usable
     * only while the fragment's view exists.
     */
    private val stateful get() = requireView().findViewById<RecyclerStatefulLayout>(R.id.stateful)
    private val recycler_view get() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments, formType stays uninitialized and the first read in
        // buildLayout or fetchReportForm throws, so the fragment must be built with newInstance.
        arguments?.let { bundle ->
            userEmail = bundle.getString(ARGUMENT_USER_EMAIL).orEmpty()
            // A missing form type makes this cast of null to a non-null type throw.
            formType = bundle.get(ARGUMENT_FORM_TYPE) as FormType
            hashMapByteArray = bundle.get(ARGUMENT_HASH_BITMAPS) as HashMap<Int, ByteArray>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_form_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener { activity?.finish() }
        }
        // The loading state shows until the first Success or error state arrives from the observer
        // set up below.
        stateful.showLoading()
        formAdapter = FormAdapter(context = requireContext()).apply {
            setAdapterListener(listener = this@FormReportFragment)
        }
        recycler_view.adapter = formAdapter
        stateful.apply {
            // The stateful layout gets its own reference to the list so that it can switch between
            // the list and its loading, error and offline views.
            recyclerView = requireView().findViewById(R.id.recycler_view)
            // Retry issues the same request as the first load, and the observer already in place
            // handles the result.
            setRetryOnClickListener { fetchReportForm() }
        }
        // The view model is set up before buildLayout, and buildLayout only sets images and the
        // title, so the request goes out before those are applied.
        setupViewModel()
        buildLayout()
    }

    private fun buildLayout() {
        // Bitmap keys: 2 is the offline image, 3 is the error image
        stateful.apply {
            // A key missing from the map yields null, which is passed to toBitmap as is.
            setOfflineImageBitmap(hashMapByteArray[Constants.NO_CONNECTION_ERROR].toBitmap())
            setErrorImageBitmap(hashMapByteArray[Constants.SERVER_ERROR].toBitmap())
        }
        // Only BUGS and FEATURES set a title; any other form type keeps the toolbar's title from
        // the layout.
        when (formType) {
            FormType.BUGS -> {
                requireView().findViewById<MaterialToolbar>(R.id.toolbar).title =
                    requireContext().getString(R.string.pxfeedbacks_title_form_bugs)
            }
            FormType.FEATURES -> {
                requireView().findViewById<MaterialToolbar>(R.id.toolbar).title =
                    requireContext().getString(R.string.pxfeedbacks_title_form_features)
            }
            else -> {
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement FeedbackSuccessListener, and a host that does not fails at
        // attach time with a message naming the required interface.
        listenerFeedback = try {
            context as FeedbackSuccessListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${FeedbackSuccessListener::class.java.simpleName}")
        }
    }

    private fun setupViewModel() {
        formViewModel = ViewModelProvider(this).get(ReportFormViewModel::class.java)
        // The observer is registered before fetchReportForm runs, so the states emitted by the
        // first request reach it.
        formViewModel.getReportForm().observe(this@FormReportFragment, { state ->
            when (state) {
                is FormQuestionsState.Success -> {
                    populateAdapter(formQuestions = state.view)
                    stateful.showContent()
                }
                is FormQuestionsState.Failure -> {
                    // A Failure state ends the screen, since the callback given to the dialog
                    // finishes the host activity.
                    showDialog(
                        title = getString(R.string.pxfeedbacks_label_warning),
                        message = state.message
                    ) { activity?.finish() }
                }
                is FormQuestionsState.Error -> {
                    validateState(state = state.state)
                }
                is FormQuestionsState.Loading -> stateful.showLoading()
            }
        })
        fetchReportForm()
    }

    private fun fetchReportForm() {
        formViewModel.fetchReportForm(generateFormWithEmail = true, formType = formType)
    }

    @VisibleForTesting
    internal fun populateAdapter(formQuestions: FormQuestionsView) {
        // Question type 8 is the attachment question, which carries the accepted mime types
        mimeTypes = formQuestions.questions.single { question ->
            question.type == FormAdapter.FILE
        }.acceptMimeTypes.orEmpty()
        // The mapped list is cast to a mutable list so that the footer can be appended to it.
        val formQuestionsList = formQuestionsMapper
            .mapToUI(formQuestions).questions as MutableList<AdapterItem>
        // Relies on the mapped list keeping the source order and length, because each item takes
        // its type from the source question at the same index.
        formQuestions.questions.forEachIndexed { i, question ->
            formQuestionsList[i].typeForm = question.type
        }
        val footer = Footer().apply {
            typeForm = FormAdapter.FOOTER
        }
        // The footer is added last, so it appears after every question.
        formQuestionsList.add(footer)

        formAdapter.apply {
            setQuestionsList(formQuestionsList)
            setUserEmail(userEmail = userEmail)
            // Only the keys of questions marked required are passed, for example the keys of two
            // required questions out of five.
            val questionsRequiredList = formQuestions.questions
                .filter { question -> question.required }
                .map { question -> question.key }
            setQuestionsRequiredList(questionsRequiredList)
        }
        populateAnswersList()
    }

    /**
     * Prefills three answers the user is not asked for, keyed by string resources: the app's
     * version name, the device model and the SDK level as text, for example 33 becomes "33".
     */
    private fun populateAnswersList() {
        // A HashMap keyed by question key, so each call to setAnswersList below replaces any
        // earlier answer for the same key.
        val answersList = HashMap<String, ChoiceValue<*>>()
        val setAnswersList = { key: String, value: String ->
            answersList[key] = ChoiceValue(key = key, value = value)
        }
        setAnswersList(
            requireContext().getString(R.string.pxfeedbacks_title_key_question_product_version),
            requireContext().packageManager.getPackageInfo(
                requireContext().packageName,
                0
            ).versionName
        )
        setAnswersList(
            requireContext().getString(R.string.pxfeedbacks_title_key_question_device),
            Build.MODEL
        )
        setAnswersList(
            requireContext().getString(R.string.pxfeedbacks_title_key_question_device_version),
            Build.VERSION.SDK_INT.toString()
        )
        formAdapter.setAnswersList(answers = answersList)
    }

    override fun openBottomSheetFileOptions() {
        // Copies the mime types into an ArrayList, the type newInstance accepts.
        val list = ArrayList(mimeTypes)
        val itemFileOptionFragment = ItemFileOptionFragment.newInstance(list)
        itemFileOptionFragment.setTargetFragment(
            this, 10
        )
        itemFileOptionFragment.show(requireFragmentManager(), itemFileOptionFragment.tag)
    }

    override fun addAttachmentFile(attachmentFile: AttachmentFile) {
        formAdapter.addAttachmentFileToList(attachmentFile = attachmentFile)
    }

    override fun openDocumentPreviewClicked(file: File) {
        val previewDialogFragment = DocumentPreviewDialogFragment.newInstance(
            path = file.absolutePath
        )
        previewDialogFragment.openDialog(requireFragmentManager())
    }

    override fun onSendFormClick(
        answersList: List<ChoiceValue<*>>,
        attachmentFiles: List<AttachmentFile>
    ) {
        // With attachments, the upload runs first and sendAttachmentFiles then calls
        // sendFormAnswers itself, so the answers are sent exactly once in either branch.
        when {
            attachmentFiles.isNotEmpty() -> {
                sendAttachmentFiles(
                    answersList = answersList,
                    attachmentFiles = attachmentFiles
                )
            }
            else -> {
                sendFormAnswers(answersList = answersList)
            }
        }
    }

    private fun sendFormAnswers(answersList: List<ChoiceValue<*>>) {
        // Converts each UI answer into the view-layer form that fetchSendForm takes.
        val choiceValueList = answersList.map { choiceValue ->
            choiceValueMapper.mapFromUI(choiceValue)
        }
        formViewModel.fetchSendForm(
            answersView = choiceValueList,
            formType = formType
        )
        // The observer is registered after the send is requested, in place of the one an earlier
        // send left. The same path also handles the resend that follows a successful upload.
        formViewModel.getSendFormState().removeObservers(this)
        formViewModel.getSendFormState().observe(this, { state ->
            when (state) {
                is SendFormState.Error -> validateState(state = state.state)
                is SendFormState.Failure -> {
                    // On Failure the form is shown again behind the dialog, so the user can try to
                    // send once more.
                    stateful.showContent()
                    showDialog(
                        title = getString(R.string.pxfeedbacks_label_warning),
                        message = state.message
                    )
                }
                is SendFormState.Loading -> stateful.showLoading()
                is SendFormState.Success -> {
                    stateful.showContent()
                    // The host activity, checked in onAttach, decides what happens after a
                    // successful send.
                    listenerFeedback.onSuccessFeedback()
                }
                else -> {
                }
            }
        })
    }

    private fun sendAttachmentFiles(
        answersList: List<ChoiceValue<*>>,
        attachmentFiles: List<AttachmentFile>
    ) {
        // Converts each UI attachment into the view-layer form that fetchSendFormAttachment takes.
        val attachmentFileList = attachmentFiles.map { attachmentFile ->
            attachmentFileMapper.mapFromUI(attachmentFile)
        }
        formViewModel.fetchSendFormAttachment(
            attachmentsFileView = attachmentFileList
        )
        // Only this send's observer runs, with this send's answers.
        formViewModel.getSendFormAttachment().removeObservers(this)
        formViewModel.getSendFormAttachment().observe(this, { state ->
            when (state) {
                is SendFormAttachmentState.Error -> validateState(state = state.state)
                is SendFormAttachmentState.Failure -> {
                    stateful.showContent()
                    showDialog(
                        title = getString(R.string.pxfeedbacks_label_warning),
                        message = state.message
                    )
                }
                is SendFormAttachmentState.Loading -> stateful.showLoading()
                is SendFormAttachmentState.Success -> {
                    (answersList as MutableList<ChoiceValue<*>>).add(
                        element = ChoiceValue(
                            key = requireContext().getString(R.string.pxfeedbacks_title_key_question_attachments),
                            value = state.urls
                        )
                    )
                    // The answers list passed in, now with the attachment URLs under the
                    // attachments key, is then sent as a normal form.
                    stateful.showContent()
                    sendFormAnswers(answersList = answersList)
                }
                else -> {
                }
            }
        })
    }

    /**
     * OFFLINE shows the offline view, while ERROR and every other state show the error view.
     */
    internal fun validateState(state: StatefulLayout.State) {
        when (state) {
            StatefulLayout.State.ERROR -> stateful.showError()
            StatefulLayout.State.OFFLINE -> stateful.showOffline()
            else -> stateful.showError()
        }
    }

    /**
     * Shows errors reported by the adapter, such as validation messages, in the same warning
     * dialog used for failed requests.
     */
    override fun showMessageError(message: String) {
        showDialog(title = getString(R.string.pxfeedbacks_label_warning), message = message)
    }

    /**
     * The argument keys are private, so newInstance is the only way to fill the bundle that
     * onCreate reads.
     */
    companion object {
        private const val ARGUMENT_USER_EMAIL = "ARGUMENT_USER_EMAIL"
        private const val ARGUMENT_FORM_TYPE = "ARGUMENT_FORM_TYPE"
        private const val ARGUMENT_HASH_BITMAPS = "ARGUMENT_HASH_BITMAPS"

        fun newInstance(
            formType: FormType,
            userEmail: String?,
            hashMapByteArray: HashMap<Int, ByteArray>
        ): FormReportFragment {
            val reportFeedbackFragment = FormReportFragment()
            val args = Bundle().apply {
                putString(ARGUMENT_USER_EMAIL, userEmail)
                putSerializable(ARGUMENT_FORM_TYPE, formType)
                // The map goes in as a Serializable, which is why onCreate has to cast it back to
                // HashMap<Int, ByteArray>.
                putSerializable(ARGUMENT_HASH_BITMAPS, hashMapByteArray)
            }
            reportFeedbackFragment.arguments = args
            return reportFeedbackFragment
        }
    }
}
