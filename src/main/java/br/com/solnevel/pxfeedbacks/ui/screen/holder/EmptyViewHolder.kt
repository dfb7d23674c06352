/*
 * Placeholder holder whose bind ignores the item and draws nothing.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.holder

import android.view.View

internal class EmptyViewHolder(val view: View) : BaseViewHolder<Any>(view) {

    override fun bind(item: Any) {}
}
