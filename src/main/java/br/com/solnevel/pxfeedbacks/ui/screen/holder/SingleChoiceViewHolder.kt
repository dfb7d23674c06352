/*
 * Shows a single-choice question as a radio group with one button per suggestion plus a last
 * "other" button, and a free-text field that appears only while "other" is checked. bind sets the
 * title, hides the field, empties the group and rebuilds the buttons, then swaps the field's text
 * watcher. Answers reach SingleChoiceListener.addAnswersToAdapter under the question key. A
 * checked suggestion reports its own text, while the field reports its text once it reaches the
 * minimum length and an empty string before that. The watcher property carries over between binds
 * so the previous watcher can be detached.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.holder

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.ui.model.ChoiceValue
import br.com.solnevel.pxfeedbacks.ui.model.Question
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.SingleChoiceListener
import com.google.android.material.radiobutton.MaterialRadioButton

internal class SingleChoiceViewHolder(
    val view: View,
    private val listener: SingleChoiceListener
) : BaseViewHolder<Question>(view) {

    /**
     * Holds the watcher attached by the last bind, kept only so the next bind can remove it; it is
     * null before the first bind.
     */
    private var watcher: TextWatcher? = null

    override fun bind(item: Question) {
        view.findViewById<TextView>(R.id.tv_title).apply {
            text = item.titleRequired()
        }

        // Each bind starts with the field hidden, and only checking "other" shows it again.
        view.findViewById<EditText>(R.id.edt_choice_others).visibility = View.GONE
        // A rebound row gets its buttons anew, not a second set.
        view.findViewById<RadioGroup>(R.id.radio_group).removeAllViews()
        // Buttons are added in list order, and with null suggestions only the "other" button is
        // created.
        item.suggestions?.forEach {
            createRadioButton(it, item)
        }
        createRadioButton(
            view.context.getString(R.string.pxfeedbacks_label_other_radion_button),
            item,
            true
        )

        // The watcher of an earlier bind goes, so the field reports only under this question's key.
        view.findViewById<EditText>(R.id.edt_choice_others).apply {
            removeTextChangedListener(watcher)
            watcher = OtherChoiceWatcher(listener, item, view).also { addTextChangedListener(it) }
        }
    }

    private fun createRadioButton(
        suggestion: String,
        question: Question,
        isOtherChoice: Boolean = false
    ) = itemView.context.run {
        MaterialRadioButton(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = resources.getDimensionPixelSize(R.dimen.spacing_large)
                marginEnd = resources.getDimensionPixelSize(R.dimen.spacing_large)
            }
            setPadding(
                0,
                resources.getDimensionPixelSize(R.dimen.spacing_normal),
                0,
                resources.getDimensionPixelSize(R.dimen.spacing_normal)
            )
            text = suggestion
            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.font_small)
            )
            setBackgroundColor(view.context.resources.getColor(R.color.pxfeedback_color_background_answer))
            setTextColor(view.context.resources.getColor(R.color.pxfeedback_color_text_answer))
            setButtonDrawable(R.drawable.pxfeedbacks_check_radio_state)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            // "Other" only toggles the field; its answer comes from the text watcher. A suggestion,
            // when checked, hides the field and reports its own text under the question key.
            setOnCheckedChangeListener { _, isChecked ->
                if (isOtherChoice) {
                    if (isChecked) {
                        view.findViewById<EditText>(R.id.edt_choice_others).visibility =
                            View.VISIBLE
                    }
                } else {
                    if (isChecked) {
                        view.findViewById<EditText>(R.id.edt_choice_others).visibility =
                            View.GONE
                        listener.addAnswersToAdapter(
                            question.key, ChoiceValue(question.key, value = suggestion)
                        )
                    }
                }
            }
            // Adding the button to the RadioGroup makes the buttons mutually exclusive, and the
            // call order in bind puts "other" last.
            view.findViewById<RadioGroup>(R.id.radio_group).addView(this)
        }
    }

    inner class OtherChoiceWatcher(
        private val listener: SingleChoiceListener,
        private val item: Question,
        view: View
    ) : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            val answer =
                if (s.toString().length >= (item.minLength ?: 10)) {
                    listener.addAnswersToAdapter(item.key, ChoiceValue(item.key, s.toString()))
                    s.toString()
                } else {
                    ""
                }

            // The last report under the key is the text or "", so shortening the text below the
            // minimum replaces an earlier text answer with "".
            listener.addAnswersToAdapter(item.key, ChoiceValue(item.key, answer))
        }
    }
}
