/*
 * Extensions for Android views: inflating a layout into a parent, capping EditText length, hiding
 * empty TextViews and showing or hiding the soft keyboard.
 */
package br.com.solnevel.pxfeedbacks.ui.extension

import android.content.Context
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

internal fun <T : View> ViewGroup.inflate(layoutRes: Int, inflate: ((T) -> Unit)? = null): T {
    val layoutInflater = LayoutInflater.from(context)
    val view = layoutInflater.inflate(layoutRes, this, false)

    // With a callback, the view is set up and then added to this parent. Without one, it is
    // returned unattached, because inflate used attachToRoot false.
    inflate?.let {
        @Suppress("UNCHECKED_CAST")
        val specificLayout = view as T
        it.invoke(specificLayout)
        addView(specificLayout)
    }

    @Suppress("UNCHECKED_CAST")
    return view as T
}

fun EditText.maxLength(maxLength: Int) {
    // Replaces all existing input filters with this single length filter.
    this.apply { filters = arrayOf(InputFilter.LengthFilter(maxLength)) }
}

fun TextView.hideIfEmpty() {
    if (this.text.toString().isEmpty()) {
        this.visibility = View.GONE
    }
}

fun View.hideKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.showKeyboard() {
    // The request is posted to the view's queue and runs 150 ms later rather than at once.
    this.postDelayed({
        val imm = this.context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, 150)
}
