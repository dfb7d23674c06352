/*
 * Generic RecyclerView holder; each subclass draws one item of type T in bind.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: T)
}
