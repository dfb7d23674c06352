/*
 * Shows a text label beside an icon, both looked up from an inflated layout and filled from the
 * text and icon XML attributes through the property setters. A selection listener can be
 * registered and is kept in a field.
 */
package br.com.solnevel.pxfeedbacks.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.solnevel.pxfeedbacks.R

class TextWithIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    private var onItemCheckListener: OnItemCheckListener? = null

    /**
     * A null value leaves the image showing its previous drawable while the field becomes null, so
     * the property and the displayed icon can differ.
     */
    var icon: Drawable? = null
        set(value) {
            if (value != null) {
                imageView.setImageDrawable(value)
            }
            field = value
        }

    /**
     * The setter copies each assignment into the TextView, so the field and the label stay equal.
     */
    var text: String = ""
        set(value) {
            textView.text = value
            field = value
        }

    interface OnItemCheckListener {
        fun onItemCheckListener()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_text_with_icon, this, true)
        imageView = findViewById(R.id.image_option)
        textView = findViewById(R.id.text_option)

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TextWithIconView,
            0, 0
        )

        // Must follow the view lookups because both setters write to child views; getDrawable
        // yields null when the icon attribute is absent.
        try {
            text = typedArray.getString(R.styleable.TextWithIconView_text) ?: ""
            icon = typedArray.getDrawable(R.styleable.TextWithIconView_icon)
        } finally {
            typedArray.recycle()
        }

    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemCheckListener) {
        onItemCheckListener = onItemSelectedListener
    }

}
