/*
 * Shows a bottom sheet of audio outputs the user can switch playback to. On view creation it gets
 * the AudioManager and the default Bluetooth adapter; with no adapter, or one that is off, it
 * builds the list at once, otherwise it asks for the A2DP profile proxy and builds the list in
 * onServiceConnected. The list holds bonded audio/video devices the proxy reports as connected,
 * followed by a built-in entry. Tapping an entry sets the SCO flag, makes that device active on
 * the proxy by reflection, then dismisses the sheet, with any failure sent to Crashlytics.
 */
package com.galvinia.app.ui.bottomsheet

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galvinia.app.R
import com.galvinia.app.ui.adapter.AudioOutput
import com.galvinia.app.ui.adapter.AudioOutputDevicesAdapter

import java.lang.reflect.Method

class AudioOutputDialogFragment : BottomSheetDialogFragment(), BluetoothProfile.ServiceListener {

    /**
     * Created in setupRecyclerView and null until the list is first built.
     */
    private var audioOutputDevicesAdapter: AudioOutputDevicesAdapter? = null
    private lateinit var devicesRecyclerView: RecyclerView

    private var bluetoothAdapter: BluetoothAdapter? = null
    private var audioManager: AudioManager? = null
    /**
     * While this is null, getConnectedDevicesList drops every bonded device, because the
     * connection state comes back null.
     */
    private var bluetoothProfile: BluetoothProfile? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audio_output_dialog_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        devicesRecyclerView = view.findViewById(R.id.list)
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

        setupBluetoothAdapter()
    }

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
        Log.d(TAG, "onServiceConnected: connection successful")
        bluetoothProfile = proxy
        // When Bluetooth is enabled, the list is built only here, after the proxy exists and can
        // report connection states.
        setupRecyclerView()
    }

    override fun onServiceDisconnected(profile: Int) {
        Log.d(TAG, "onServiceDisconnected: disconnection successful")
    }

    override fun onDestroy() {
        // Releases the A2DP binding that setupBluetoothAdapter asked for.
        bluetoothProfile?.let { bluetoothAdapter?.closeProfileProxy(BluetoothProfile.A2DP, it) }
        super.onDestroy()
    }

    private fun setupBluetoothAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // No proxy will ever arrive in this case, so the list is built now and holds only the
        // built-in entry.
        if (bluetoothAdapter == null || bluetoothAdapter?.isEnabled != true) {
            setupRecyclerView()
        } else {
            // Asynchronous: the proxy is delivered later through onServiceConnected, with this
            // fragment as the listener.
            bluetoothAdapter?.getProfileProxy(requireContext(), this, BluetoothProfile.A2DP)
        }
    }

    private fun setupRecyclerView() {
        audioOutputDevicesAdapter = AudioOutputDevicesAdapter { device ->
            changeOutput(device)
            // The sheet closes even if switching failed, since changeOutput catches its own
            // errors.
            dismiss()
        }
        audioOutputDevicesAdapter?.submitList(getConnectedDevicesList())
        devicesRecyclerView.adapter = audioOutputDevicesAdapter
    }

    private fun changeOutput(audioOutput: AudioOutput) {
        try {
            when (audioOutput.type) {
                AudioOutput.Type.BLUETOOTH -> audioManager?.isBluetoothScoOn = true
                AudioOutput.Type.THIS_DEVICE -> audioManager?.isBluetoothScoOn = false
            }
            // For the built-in entry the device is null, so setActiveDevice is invoked with null.
            changeActiveDevice(audioOutput)
        } catch (e: Exception) {
            // Reflection lookup and invoke errors, and anything else thrown while switching, end
            // up here rather than escaping the click handler.
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    // BluetoothA2dp.setActiveDevice is hidden API, so it is called through reflection
    private fun changeActiveDevice(audioOutput: AudioOutput) {
        val setMethod: Method = BluetoothA2dp::class.java
            .getDeclaredMethod("setActiveDevice", BluetoothDevice::class.java)
        // With no proxy the receiver is null, so invoke throws and changeOutput catches it.
        setMethod.invoke(bluetoothProfile, audioOutput.bluetoothDevice)
    }

    private fun getConnectedDevicesList(): List<AudioOutput> {
        val bondedDevices = bluetoothAdapter?.bondedDevices.orEmpty()
        // Example: with bonded headphones and a car kit, where only the headphones are
        // A2DP-connected, the result is [headphones, built-in].
        val devices = bondedDevices
            .filter { it.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO }
            .filter { device ->
                val connectionState = bluetoothProfile?.getConnectionState(device)
                connectionState == BluetoothProfile.STATE_CONNECTED
            }.map {
                AudioOutput(AudioOutput.Type.BLUETOOTH, it)
            }.toMutableList()
        // Appended last every time, so the list is never empty.
        devices.add(AudioOutput(AudioOutput.Type.THIS_DEVICE, null))
        return devices
    }

    companion object {
        /**
         * 23 characters, the log tag length limit on older Android versions.
         */
        private const val TAG = "AudioOutputDialogFragme"
        fun newInstance() = AudioOutputDialogFragment()
    }

}
