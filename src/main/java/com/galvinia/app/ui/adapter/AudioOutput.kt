/*
 * Describes an audio output choice; bluetoothDevice is read only for BLUETOOTH entries.
 */
package com.galvinia.app.ui.adapter

import android.bluetooth.BluetoothDevice

data class AudioOutput(
    val type: Type,
    val bluetoothDevice: BluetoothDevice?
) {
    enum class Type { BLUETOOTH, THIS_DEVICE }
}
