/*
 * Builds a row from an inflated layout holding a checkbox, an editable text field and a delete
 * image, and exposes their state through properties whose getters and setters read or write those
 * child views. The init block inflates the layout and looks up the children first, then applies
 * the XML attributes through those same setters. It then routes checkbox, editor-action and
 * text-change events to optional listener interfaces that callers register with the set methods.
 * Tapping the delete image hides this whole view.
 */
package br.com.solnevel.pxfeedbacks.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.ui.extension.showKeyboard
import com.google.android.material.checkbox.MaterialCheckBox

class EditRadioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Bound in init right after inflation; every property setter below touches these, so no setter
     * may run before that lookup.
     */
    private lateinit var editText: EditText
    private lateinit var imageView: ImageView
    private lateinit var checkBox: MaterialCheckBox

    /**
     * Each listener starts null and stays so until registered; the wiring in init uses safe calls,
     * so events raised before registration are dropped.
     */
    private var onItemCheckListener: OnItemCheckListener? = null
    private var onEditorActionListener: OnEditorActionListener? = null
    private var onTextChangedListener: OnTextChangedListener? = null

    /**
     * The initializer stores false in the backing field without running the setter, so the
     * not-yet-bound editText is not touched during construction.
     */
    var isEditEmailEnable: Boolean = false
        set(value) {
            value.also { editText.isEnabled = it }
            field = value
        }

    /**
     * Has no backing field: reads and writes go straight to the checkbox, so it always reflects
     * the latest tap.
     */
    var isChecked: Boolean
        get() = checkBox.isChecked
        set(value) {
            checkBox.isChecked = value
        }

    var showDelete: Boolean = false
        set(value) {
            if (value) {
                imageView.visibility = VISIBLE
            } else {
                imageView.visibility = GONE
            }
            field = value
        }

    /**
     * The getter reads the live EditText contents, so the backing field only records the last
     * value assigned in code and can differ after the user types.
     */
    var text: String = ""
        get() = editText.text.toString()
        set(value) {
            // setText notifies attached TextWatchers, so once init has added its watcher,
            // assigning text also reaches the registered OnTextChangedListener.
            editText.setText(value)
            field = value
        }

    interface OnItemCheckListener {
        fun onItemCheckListener(isChecked: Boolean)
    }

    interface OnEditorActionListener {
        fun onEditorActionListener(v: TextView, actionId: Int)
    }

    interface OnTextChangedListener {
        fun afterTextChanged(text: String)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_edit_radio, this, true)
        checkBox = findViewById(R.id.cb_email)
        editText = findViewById(R.id.edt_email)
        imageView = findViewById(R.id.img_delete)

        // No default style attribute or resource is passed, so only values from XML or the theme
        // apply; a missing attribute falls back to empty text or false.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.EditRadioView,
            0, 0
        )

        // These assignments go through the setters, so they must stay after the findViewById calls
        // or the lateinit views would throw.
        try {
            text = typedArray.getString(R.styleable.EditRadioView_text) ?: ""
            showDelete = typedArray.getBoolean(R.styleable.EditRadioView_showDelete, false)
            isChecked = typedArray.getBoolean(R.styleable.EditRadioView_isChecked, false)
            isEditEmailEnable = typedArray.getBoolean(R.styleable.EditRadioView_isEditEmailEnable, false)
        } finally {
            typedArray.recycle()
        }

        imageView.setOnClickListener {
            // This is the view's own visibility, not the image's, so the whole row disappears.
            visibility = GONE
        }

        checkBox.setOnCheckedChangeListener { _, isChecked ->
            onItemCheckListener?.onItemCheckListener(isChecked)
        }

        editText.setOnEditorActionListener { v, actionId, _ ->
            onEditorActionListener?.onEditorActionListener(v, actionId)
            // Only IME_ACTION_DONE is consumed; for another action such as IME_ACTION_NEXT, false
            // is returned so default handling still runs, though the listener hears every action.
            actionId == EditorInfo.IME_ACTION_DONE
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onTextChangedListener?.afterTextChanged(s.toString())
            }

        })

    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemCheckListener) {
        onItemCheckListener = onItemSelectedListener
    }

    fun setOnEditorActionListener(onEditorActionListener: OnEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener
    }

    fun setTextChangedListener(onTextChangedListener: OnTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener
    }

    fun openKeyBoard() {
        // Focus is requested first so the keyboard opens for this field.
        editText.requestFocus()
        editText.showKeyboard()
    }
}
