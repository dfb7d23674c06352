/*
 * Shows a feedback form as a RecyclerView list and collects the answers that its rows send back.
 * The adapter picks a view holder for each row type, and it also acts as every holder's listener.
 * Answers go into a map keyed by question key. Each new answer checks the required keys again and
 * redraws the footer row, so its send button follows whether they are all filled. Attachments get
 * a numbered label and are redrawn in the file row. On send, the email answer is checked and then
 * the answers and files go to the FormAdapterListener. setUserEmail must run before the email row
 * is created or bound, because the email is read at those times.
 */
package br.com.solnevel.pxfeedbacks.ui.screen

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.isEmailValid
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.isImageFile
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.isVideoFile
import br.com.solnevel.pxfeedbacks.ui.extension.inflate
import br.com.solnevel.pxfeedbacks.ui.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.ui.model.Question
import br.com.solnevel.pxfeedbacks.ui.screen.adapter_model.AdapterItem
import br.com.solnevel.pxfeedbacks.ui.screen.holder.BaseViewHolder
import br.com.solnevel.pxfeedbacks.ui.screen.holder.EmailViewHolder
import br.com.solnevel.pxfeedbacks.ui.screen.holder.EmptyViewHolder
import br.com.solnevel.pxfeedbacks.ui.screen.holder.FileAttachViewHolder
import br.com.solnevel.pxfeedbacks.ui.screen.holder.FooterViewHolder
import br.com.solnevel.pxfeedbacks.ui.screen.holder.SingleChoiceViewHolder
import br.com.solnevel.pxfeedbacks.ui.screen.holder.TextViewHolder
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.EmailListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FileAttachListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FooterListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FormAdapterListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.SingleChoiceListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.TextViewListener

import java.io.File

internal class FormAdapter(val context: Context) :
    RecyclerView.Adapter<BaseViewHolder<*>>(),
    SingleChoiceListener,
    FileAttachListener,
    TextViewListener,
    EmailListener,
    FooterListener {

    /**
     * Rows in display order; the positions passed to notify calls are indexes into this list.
     */
    private val questions: MutableList<AdapterItem> = mutableListOf()
    /**
     * Keyed by question key, so a later answer for the same key replaces the earlier one.
     */
    private val answers: HashMap<String, ChoiceValue<*>> = HashMap()
    /**
     * The current size sets the number in the label of the next file.
     */
    private val attachmentFiles: MutableList<AttachmentFile> = mutableListOf()
    /**
     * Keys that need a non-blank answer before the send button is enabled.
     */
    private val questionsRequired: MutableList<String> = mutableListOf()
    /**
     * Read only when the footer row is bound, so it is changed together with a footer refresh.
     */
    private var enableSendButton = false
    private var userEmail = ""
    /**
     * Stays empty until an email row is bound, and the email check in onSendFormClick is skipped
     * while it is empty.
     */
    private var keyEmail = ""
    private var listener: FormAdapterListener? = null
    /**
     * Holds the same items as questions, but an inserted item is appended at the end rather than
     * placed at its position.
     */
    private val adapterViewHolders: MutableList<AdapterItem> = ArrayList()

    /**
     * Scans the rows in order and returns the first index whose typeForm matches, or -1; with the
     * footer as the last of five rows, FOOTER gives 4.
     */
    private fun getPositionByType(type: Int): Int {
        questions.forEachIndexed { index, item ->
            if (item.typeForm == type) {
                return index
            }
        }
        return -1
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<*> {
        // The viewType comes from getItemViewType; other codes such as NUMBER, IMAGE or VIDEO get
        // the empty holder.
        return when (viewType) {
            SINGLE_CHOICE -> {
                SingleChoiceViewHolder(parent.inflate(R.layout.item_single_choice), this)
            }
            TEXT, TEXTAREA -> {
                TextViewHolder(parent.inflate(R.layout.item_text), this)
            }
            EMAIL -> {
                EmailViewHolder(parent.inflate(R.layout.item_email), this).also {
                    // The email is given once, when the holder is created, so a later setUserEmail
                    // does not reach this holder.
                    it.setCurrentEmail(userEmail)
                }
            }
            FILE -> {
                // Passes the listener value held at creation time; calling setAdapterListener
                // afterwards does not update this holder.
                FileAttachViewHolder(parent.inflate(R.layout.item_file), listener = listener, this)
            }
            FOOTER -> {
                FooterViewHolder(parent.inflate(R.layout.item_footer), this)
            }
            else -> {
                EmptyViewHolder(parent.inflate(R.layout.item_empty))
            }
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<*>,
        position: Int
    ) {
        val item = questions[position]
        // The holder's type decides the cast, and the footer and file rows bind adapter state
        // instead of the item.
        when (holder) {
            is TextViewHolder -> {
                holder.bind(item as Question)
            }
            is SingleChoiceViewHolder -> {
                holder.bind(item as Question)
            }
            is EmptyViewHolder -> {
                holder.bind(Any())
            }
            is EmailViewHolder -> {
                val question = item as Question
                // Each bind records the email key; while that key has no answer yet it gets the
                // current user email, so the email counts as answered before the user edits it.
                keyEmail = question.key
                answers.getOrPut(keyEmail) { ChoiceValue(keyEmail, userEmail) }
                holder.bind(question)
            }
            is FooterViewHolder -> {
                holder.bind(enableSendButton)
            }
            is FileAttachViewHolder -> {
                // Binds the adapter's own attachment list rather than a copy, so later additions
                // show after a refresh.
                holder.bind(attachmentFiles)
            }
        }
    }

    // Items that are not questions are shown as the footer.
    override fun getItemViewType(position: Int): Int {
        // Reads Question.type here, while getPositionByType matches on typeForm.
        return if (questions[position] !is Question) {
            FOOTER
        } else {
            (questions[position] as Question).type
        }
    }

    /**
     * When selected, inserts a text area row right below the question with the same key, so its
     * text replaces the choice in answers; for a question at 2 it goes to 3 and later rows shift
     * down one. When not selected, it removes the row at adapterPosition + 1 whatever that row is,
     * so it relies on an earlier selection.
     */
    override fun onOtherSelected(isSelected: Boolean, adapterPosition: Int) {
        if (isSelected) {
            (questions[adapterPosition] as Question).let { question ->
                val questionTextOtherHide = Question(
                    question.key,
                    "",
                    "",
                    TEXTAREA,
                    question.required,
                    null,
                    question.minLength,
                    question.maxLength,
                    null,
                    null,
                    null,
                    null
                ).also { it.typeForm = TEXTAREA }
                // Both type and typeForm are TEXTAREA, so the new row gets a TextViewHolder.
                addItemAtPosition(adapterPosition.plus(1), questionTextOtherHide)
            }
        } else {
            removeItemFromPosition(adapterPosition.plus(1))
        }
    }

    fun setUserEmail(userEmail: String) {
        this.userEmail = userEmail
    }

    /**
     * Replaces the rows, so a reloaded form is shown once.
     */
    fun setQuestionsList(questions: List<AdapterItem>) {
        this.questions.clear()
        this.adapterViewHolders.clear()
        this.questions.addAll(questions)
        questions.forEach { item ->
            adapterViewHolders.add(item)
        }
        notifyDataSetChanged()
    }

    fun setQuestionsRequiredList(questionsRequired: List<String>) {
        // Appends to the keys already held, so earlier calls still count.
        this.questionsRequired.addAll(questionsRequired)
    }

    fun setAnswersList(answers: HashMap<String, ChoiceValue<*>>) {
        // Merges into the answers already held and does not check them again, so the footer shows
        // them only after the next answer arrives.
        this.answers.putAll(answers)
    }

    fun setAdapterListener(listener: FormAdapterListener) {
        this.listener = listener
    }

    private fun addItemAtPosition(position: Int, item: AdapterItem) {
        this.questions.add(position, item)
        this.adapterViewHolders.add(item)
        notifyItemInserted(position)
    }

    private fun removeItemFromPosition(position: Int) {
        // Reads the item before removing it from questions, then removes it from the mirror by
        // equality.
        this.adapterViewHolders.remove(this.questions[position])
        this.questions.removeAt(position)
        notifyItemRemoved(position)
    }

    fun addAttachmentFileToList(attachmentFile: AttachmentFile) {
        // The number starts at 1: with two files already, the new one is labelled 3. The video
        // check runs before the image check, and a null file gets the plain file label.
        val index = attachmentFiles.size + 1
        val displayName = when {
            attachmentFile.file?.isVideoFile() == true -> context.getString(
                R.string.pxfeedbacks_label_video_attachment,
                index
            )
            attachmentFile.file?.isImageFile() == true -> context.getString(
                R.string.pxfeedbacks_label_image_attachment,
                index
            )
            else -> context.getString(R.string.pxfeedbacks_label_file_attachment,
                index
            )
        }
        attachmentFile.displayName = displayName
        attachmentFiles.add(attachmentFile)
        updateItemViewHolder(FILE)
    }

    /**
     * Called by the holders; each answer is stored first and then the send button is checked
     * again.
     */
    override fun addAnswersToAdapter(key: String, answer: ChoiceValue<*>) {
        answers[key] = answer
        validateRequiredQuestions()
    }

    private fun validateRequiredQuestions() {
        // With no required keys the button is enabled and the footer refreshed at once.
        if (questionsRequired.size == 0) {
            enableSendButton = true
            updateItemViewHolder(FOOTER)
            return
        }

        var requiredQuestionsFilled = true

        // A required key fails if its answer or value is missing, or if a String value is blank.
        // Any other value counts as filled. With required a and b, where a = "x" and b = "  ", the
        // button stays off.
        questionsRequired.forEach { key ->
            answers[key]?.value?.let { value ->
                if(value is String) {
                    if (value.isEmpty() || value.isBlank()) {
                        requiredQuestionsFilled = false
                    }
                }
            } ?: run { requiredQuestionsFilled = false }
        }
        enableSendButton = requiredQuestionsFilled
        updateItemViewHolder(FOOTER)
    }

    /**
     * Does nothing when there is no row of that type.
     */
    private fun updateItemViewHolder(type: Int) {
        val index = getPositionByType(type)
        if (index > -1) {
            notifyItemChanged(index)
        }
    }

    override fun updateViewFileAttachViewHolder() {
        updateItemViewHolder(FILE)
    }

    override fun openDocumentPreviewViewHolder(file: File) {
        // Does nothing if no listener was set.
        listener?.openDocumentPreviewClicked(file)
    }

    override fun onSendFormClick() {
        // Every non-null answer is collected in HashMap iteration order.
        val answer = mutableListOf<ChoiceValue<*>>()
        var validEmail = true
        answers.forEach { item ->
            if (item.key == keyEmail) {
                if (keyEmail.isNotEmpty()) {
                    (item.value?.value as String).let {
                        validEmail = it.isEmpty() || validateEmail(it)
                    }
                }
            }
            item.value?.let { answer.add(it) }
        }
        if (validEmail) {
            listener?.onSendFormClick(answer, attachmentFiles)
        } else {
            listener?.showMessageError(context.getString(R.string.pxfeedbacks_message_invalid_email))
        }
    }

    private fun validateEmail(email: String): Boolean {
        return email.isEmailValid()
    }

    companion object {
        /**
         * Row type codes, compared with Question.type for view types and with typeForm for row
         * lookup.
         */
        internal const val FOOTER = 0
        internal const val TEXT = 1
        internal const val TEXTAREA = 2
        internal const val NUMBER = 3
        internal const val SINGLE_CHOICE = 4
        internal const val MULTIPLE_CHOICES = 4
        internal const val IMAGE = 6
        internal const val VIDEO = 7
        internal const val FILE = 8
        internal const val EMAIL = 9
    }
}
