/*
 * Binds the form's send button. The bound Boolean sets whether the button is enabled, and a click
 * is passed to the footer listener when one is present; with a null listener the click does
 * nothing.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.holder

import android.view.View

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FooterListener

import com.google.android.material.button.MaterialButton

internal class FooterViewHolder(
    val view: View,
    private val listener: FooterListener?
) : BaseViewHolder<Boolean>(view) {

    override fun bind(enableSendButton: Boolean) {
        view.findViewById<MaterialButton>(R.id.button_send).isEnabled = enableSendButton
        view.findViewById<MaterialButton>(R.id.button_send).setOnClickListener {
            listener?.onSendFormClick()
        }
    }
}
