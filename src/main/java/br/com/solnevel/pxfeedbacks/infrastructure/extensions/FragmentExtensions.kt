/*
 * Fragment helpers for casting a host to a callback interface, showing a connection-error dialog
 * and requesting runtime permissions. showError takes its title and message from resources and
 * passes them to showDialog, which hands off to the Context extension of the same name. All of
 * these call requireContext, so the fragment must be attached.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.extensions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import br.com.solnevel.pxfeedbacks.R
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

inline fun <reified T> attachCallbackTo(value: Any?): T {
    return try {
        value as T
    } catch (e: ClassCastException) {
        // The message combines the value and the simple name of T, so a host lacking Listener
        // gives "<host> must implement Listener".
        throw ClassCastException("$value must implement ${T::class.java.simpleName}")
    }
}

fun Fragment.showError(e: Throwable, onDismiss: (() -> Unit)? = null) {
    // Only these four network exception types show a dialog; any other throwable is dropped and
    // onDismiss is not called.
    when (e) {
        is TimeoutException,
        is SocketException,
        is UnknownHostException,
        is SocketTimeoutException -> {
            showDialog(
                title = requireContext().getString(R.string.pxfeedbacks_label_warning),
                message = requireContext().getString(R.string.pxfeedbacks_message_connection_error),
                onDismiss = onDismiss
            )
        }
    }
}

fun Fragment.showDialog(title: String, message: String, onDismiss: (() -> Unit)? = null) {
    requireContext().showDialog(title, message, onDismiss)
}

fun Fragment.checkAndRequestPermission(
    permissions: List<String>,
    requestCode: Int,
    onAllPermissionsGranted: (() -> Unit)? = null
) {
    val neededPermissions = permissions.filter {
        ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
    }

    // If one permission is missing, the callback is skipped and the answer comes back later under
    // requestCode. It runs at once only when all are already granted.
    if (neededPermissions.isNotEmpty()) {
        requestPermissions(permissions.toTypedArray(), requestCode)
    } else {
        onAllPermissionsGranted?.invoke()
    }
}
