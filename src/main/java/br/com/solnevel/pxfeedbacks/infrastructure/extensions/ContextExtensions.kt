/*
 * Context helpers that show AlertDialogs: a two-button confirmation, a single-OK notice, and a
 * network-error notice chosen by exception type.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.extensions

import android.content.Context
import androidx.appcompat.app.AlertDialog
import br.com.solnevel.pxfeedbacks.R
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

fun Context.showDialog(title: String, message: String, okText: String, cancelText: String,
                       onCancel: (() -> Unit)? = null, onOk: (() -> Unit)? = null, isCancelable: Boolean = true)
{
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(isCancelable)
        .setOnCancelListener { onCancel?.invoke() }
        .setNegativeButton(cancelText) { dialogInterface, _ ->
            dialogInterface.dismiss()
            onCancel?.invoke()
        }
        .setPositiveButton(okText) { dialogInterface, _ ->
            dialogInterface.dismiss()
            onOk?.invoke()
        }
        .show()
}

fun Context.showDialog(title: String, message: String, onDismiss: (() -> Unit)? = null)
{
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setOnCancelListener { onDismiss?.invoke() }
        .setPositiveButton(R.string.pxfeedbacks_button_ok) { dialogInterface, _ ->
            dialogInterface.dismiss()
            onDismiss?.invoke()
        }
        .show()
}

fun Context.showError(e: Throwable, onDismiss: (() -> Unit)? = null){
    // Only timeout and socket-level failures show a dialog; any other throwable shows nothing and
    // onDismiss never runs. SocketTimeoutException is listed on its own because it is not a
    // SocketException subclass.
    when(e){
        is TimeoutException,
        is SocketException,
        is UnknownHostException,
        is SocketTimeoutException ->{
            showDialog(getString(R.string.pxfeedbacks_label_warning), getString(R.string.pxfeedbacks_message_connection_error), onDismiss)
        }
    }
}
