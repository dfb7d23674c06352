/*
 * Helpers for views, text-input errors and dates. Each date helper copies the Date into a new
 * Calendar in the default time zone, so results follow the device's zone. isToday and isTomorrow
 * both reduce to isSameDay against the current time.
 */
package com.galvinia.app.utils.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.annotation.LayoutRes

import com.google.android.material.textfield.TextInputLayout
import com.galvinia.app.utils.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The parent is used for layout params but not attached on inflation. The view is added to this
 * group only when a callback is given, after that callback runs; otherwise the caller must add it.
 * The cast is unchecked, so a wrong T fails where the caller uses the result.
 */
fun <T : View> ViewGroup.inflate(@LayoutRes layoutRes: Int, inflate: ((T) -> Unit)? = null): T {
    val view = LayoutInflater.from(context).inflate(layoutRes, this, false)

    if (inflate != null) {
        @Suppress("UNCHECKED_CAST")
        inflate(view as T)
        addView(view)
    }

    @Suppress("UNCHECKED_CAST")
    return view as T
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    // Runs on the view's message queue 150 ms later rather than immediately.
    postDelayed({
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, 150)
}

fun TextInputLayout.resetError() {
    error = null
    // Turning error off also removes the space the layout keeps for the message.
    isErrorEnabled = false
}

fun TextInputLayout.setErrorMessage(message: String) {
    // Enabled first so the error area exists when the text is set.
    isErrorEnabled = true
    error = message
}

fun Date.clearTime() : Date {
    val cal = Calendar.getInstance()
    cal.time = this
    cal[Calendar.HOUR_OF_DAY] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MILLISECOND] = 0
    return cal.time
}

fun Date.plusDays(days: Int): Date {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = this
    // add rolls over months and years: Jan 31 plus 1 gives Feb 1, and negative values go back.
    calendar.add(Calendar.DATE, days)
    return calendar.time
}

fun Date.format(pattern: String, locale: Locale = Utils.LOCALE_PT_BR): String {
    // A new formatter is made on every call, and month and day names follow Utils.LOCALE_PT_BR
    // unless a locale is passed.
    return SimpleDateFormat(pattern, locale).format(this)
}

fun Date.toCalendar(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar
}

fun Date.isToday(): Boolean {
    return toCalendar().isSameDay(Calendar.getInstance())
}

fun Date.isTomorrow(): Boolean {
    return toCalendar().isSameDay(
            Calendar.getInstance().apply {
                // Rolls into the next month or year, so Dec 31 becomes Jan 1.
                add(Calendar.DAY_OF_MONTH, 1)
            }
    )
}

fun Calendar.isSameDay(other: Calendar): Boolean {
    // Year plus day-of-year identifies a calendar day: Mar 1 is day 60 in 2023 but day 61 in 2024.
    return other.get(Calendar.YEAR) == this.get(Calendar.YEAR) &&
            other.get(Calendar.DAY_OF_YEAR) == this.get(Calendar.DAY_OF_YEAR)
}
