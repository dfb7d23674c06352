/*
 * Declares one no-argument callback, onSendFormClick, which passes no answers along.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.interfaces

internal interface FooterListener {
    fun onSendFormClick()
}
