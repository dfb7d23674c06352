/*
 * Shows an email question with two radio-style inputs: a stored current address and a typed other
 * address. Whichever is checked is reported to the listener as a ChoiceValue under the question's
 * key. Check, text-change and keyboard-done events all end in setEmailToAnswer. Unchecking leaves
 * an empty answer only when neither input is checked. setCurrentEmail has to run before bind;
 * otherwise the current-email option is hidden.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.holder

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.ui.extension.hideKeyboard
import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.ui.model.Question
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.EmailListener
import br.com.solnevel.pxfeedbacks.ui.view.EditRadioView

internal class EmailViewHolder(val view: View, private val listener: EmailListener) : BaseViewHolder<Question>(view) {

    /**
     * Stays empty until setCurrentEmail sets it, and bind reads it to decide whether the
     * current-email option is shown and pre-checked.
     */
    private var email: String = ""

    override fun bind(item: Question) {
        view.findViewById<TextView>(R.id.tv_title).text = item.title

        if (email.isNotEmpty()) {
            view.findViewById<EditRadioView>(R.id.erv_current_email).text = email
            view.findViewById<EditRadioView>(R.id.erv_current_email).isChecked = true
        } else view.findViewById<EditRadioView>(R.id.erv_current_email).visibility = View.GONE
        // Checking either input unchecks the other, so the reported address follows the latest
        // choice. Unchecking reports an empty string only when the other input is also unchecked,
        // so a filled answer is not erased.
        view.findViewById<EditRadioView>(R.id.erv_current_email).setOnItemSelectedListener(object : EditRadioView.OnItemCheckListener {
            override fun onItemCheckListener(isChecked: Boolean) {
                if (isChecked) {
                    view.findViewById<EditRadioView>(R.id.erv_another_email).isChecked = false
                    setEmailToAnswer(listener, item, view.findViewById<EditRadioView>(R.id.erv_current_email).text)
                } else if (!view.findViewById<EditRadioView>(R.id.erv_another_email).isChecked) setEmailToAnswer(listener, item, "")
            }
        })
        view.findViewById<EditRadioView>(R.id.erv_another_email).setOnItemSelectedListener(object : EditRadioView.OnItemCheckListener {
            override fun onItemCheckListener(isChecked: Boolean) {
                if (isChecked) {
                    view.findViewById<EditRadioView>(R.id.erv_current_email).isChecked = false
                    setEmailToAnswer(listener, item, view.findViewById<EditRadioView>(R.id.erv_another_email).text)
                } else if (!view.findViewById<EditRadioView>(R.id.erv_current_email).isChecked) setEmailToAnswer(listener, item, "")
            }
        })
        // Pressing done hides the keyboard and sends the typed address again, but only while the
        // other-email option is checked.
        view.findViewById<EditRadioView>(R.id.erv_another_email).setOnEditorActionListener(object : EditRadioView.OnEditorActionListener {
            override fun onEditorActionListener(v: TextView, actionId: Int) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view.findViewById<EditRadioView>(R.id.erv_another_email).hideKeyboard()
                    if (view.findViewById<EditRadioView>(R.id.erv_another_email).isChecked) setEmailToAnswer(listener, item, view.findViewById<EditRadioView>(R.id.erv_another_email).text)
                }
            }
        })
        // Each text edit updates the answer while the option is checked, so the reported address
        // never lags behind the field.
        view.findViewById<EditRadioView>(R.id.erv_another_email).setTextChangedListener(object : EditRadioView.OnTextChangedListener {
            override fun afterTextChanged(text: String) {
                if (view.findViewById<EditRadioView>(R.id.erv_another_email).isChecked) setEmailToAnswer(listener, item, text)
            }
        })
        // Reveals the other-email input, selects it and opens the keyboard, then disables the link
        // so it can't be tapped again.
        view.findViewById<TextView>(R.id.tv_add_email).setOnClickListener {
            view.findViewById<EditRadioView>(R.id.erv_another_email).isChecked = true
            view.findViewById<EditRadioView>(R.id.erv_current_email).isChecked = false
            view.findViewById<EditRadioView>(R.id.erv_another_email).visibility = View.VISIBLE
            view.findViewById<EditRadioView>(R.id.erv_another_email).openKeyBoard()
            view.findViewById<TextView>(R.id.tv_add_email).isEnabled = false
        }
    }

    private fun setEmailToAnswer(listener: EmailListener, item: Question, email: String) {
        // The question key is used twice: as the answer's key and inside the ChoiceValue.
        listener.addAnswersToAdapter(item.key, ChoiceValue(item.key, email))
    }

    @Suppress("unused")
    fun setCurrentEmail(email: String) {
        this.email = email
    }
}
