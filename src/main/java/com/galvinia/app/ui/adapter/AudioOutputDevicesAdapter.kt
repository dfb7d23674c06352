/*
 * Shows audio outputs in a RecyclerView, one row each with a name and icon, and passes a tapped
 * row's AudioOutput to onConnect. New lists are diffed through DiffCallback when submitted.
 */
package com.galvinia.app.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galvinia.app.R

class AudioOutputDevicesAdapter(
    private val onConnect: (AudioOutput) -> Unit
): ListAdapter<AudioOutput, AudioOutputDevicesAdapter.Holder>(DiffCallback()) {

    class DiffCallback: DiffUtil.ItemCallback<AudioOutput>() {
        override fun areItemsTheSame(oldItem: AudioOutput, newItem: AudioOutput): Boolean {
            // Returning false means DiffUtil never pairs old and new items, so each submitted list
            // is dispatched as removals and insertions and areContentsTheSame is not consulted.
            return false
        }

        override fun areContentsTheSame(oldItem: AudioOutput, newItem: AudioOutput): Boolean {
            // Data class equality compares both type and bluetoothDevice.
            return oldItem == newItem
        }
    }

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvDevice: TextView = itemView.findViewById(R.id.tv_device)
        val icon: ImageView = itemView.findViewById(R.id.img_type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_audio_output_dialog_list_dialog_item, parent, false)
        return Holder(view)
    }

    /**
     * Lint's permission check is suppressed because reading BluetoothDevice.name can require
     * Bluetooth permission on newer Android versions.
     */
    @SuppressLint("MissingPermission")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val context = holder.itemView.context
        val audioOutput = getItem(position)
        when (audioOutput.type) {
            AudioOutput.Type.BLUETOOTH -> {
                val bluetoothDevice = audioOutput.bluetoothDevice
                // A null device or name leaves the row label empty.
                holder.tvDevice.text = bluetoothDevice?.name
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_headphones_bluetooth))
            }
            AudioOutput.Type.THIS_DEVICE -> {
                holder.tvDevice.text = context.getString(R.string.label_this_device)
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_smartphone_24))
            }
        }
        // The listener is set again on every bind so it captures the item now at this position,
        // not one from a recycled row.
        holder.itemView.setOnClickListener {
            onConnect.invoke(audioOutput)
        }
    }
}
