/*
 * Declares one no-argument callback, onSuccessFeedback, for implementers to receive.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

internal interface FeedbackSuccessListener {
    fun onSuccessFeedback()
}
