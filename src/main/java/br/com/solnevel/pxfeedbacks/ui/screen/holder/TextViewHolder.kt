/*
 * Shows a free-text question: a title and help text, each passed to hideIfEmpty, an input capped
 * at maxLength or 255 characters, and a watcher that reports the typed answer to TextViewListener
 * under the question key. The watcher property survives across binds, so bind can detach the
 * previous watcher before adding one for the new question. This keeps an earlier question's key
 * from receiving this row's text.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.holder

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.ui.extension.hideIfEmpty
import br.com.solnevel.pxfeedbacks.ui.extension.maxLength
import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.ui.model.Question
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.TextViewListener

internal class TextViewHolder(
    val view: View,
    private val listener: TextViewListener
) : BaseViewHolder<Question>(view) {

    /**
     * Null until the first bind, and afterwards the watcher currently attached to edt_text.
     */
    private var watcher: TextWatcher? = null

    override fun bind(item: Question) {
        view.findViewById<TextView>(R.id.tv_title).apply {
            text = item.titleRequired()
        }
        view.findViewById<TextView>(R.id.tv_help_text).apply {
            text = item.helpText
        }
        view.findViewById<TextView>(R.id.tv_title)
            .hideIfEmpty()
        view.findViewById<TextView>(R.id.tv_help_text)
            .hideIfEmpty()
        // A question with no maxLength gets a 255-character cap.
        view.findViewById<EditText>(R.id.edt_text)
            .maxLength(item.maxLength ?: 255)

        // The watcher of an earlier bind goes, so the field reports only under this question's key.
        view.findViewById<EditText>(R.id.edt_text).apply {
            removeTextChangedListener(watcher)
            watcher = TextViewHolderWatcher(listener, item, view).also { addTextChangedListener(it) }
        }
    }

    /**
     * Holds the question it was made for, so the key and minLength stay those of the bind that
     * created it.
     */
    inner class TextViewHolderWatcher(
        private val listener: TextViewListener,
        private val item: Question,
        view: View
    ) :
        TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

        /**
         * Below minLength (10 when unset), the field shows an error and an empty answer is
         * reported; from minLength on, the error is cleared. For example, 4 characters with no
         * minLength give "".
         */
        override fun afterTextChanged(s: Editable?) {
            val answer =
                if (s.toString().length >= (item.minLength ?: 10)) {
                    view.findViewById<EditText>(R.id.edt_text).error = null
                    listener.addAnswersToAdapter(item.key, ChoiceValue(item.key, s.toString()))
                    s.toString()
                } else {
                    view.findViewById<EditText>(R.id.edt_text).error = view.context.getString(R.string.pxfeedbacks_message_description_invalid)
                    ""
                }

            // The last report is the text or "", so an answer shortened below minLength is
            // replaced by an empty one.
            listener.addAnswersToAdapter(item.key, ChoiceValue(item.key, answer))
        }
    }

}
