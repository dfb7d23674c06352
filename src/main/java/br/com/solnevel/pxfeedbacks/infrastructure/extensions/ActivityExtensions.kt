/*
 * Activity helpers that swap fragments, read a content Uri's display name and stream, build a
 * dotted file extension, and request runtime permissions only when some are missing.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.extensions

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.io.IOException
import java.io.InputStream

fun Activity.replaceFragment(supportFragmentManager: FragmentManager, fragment: Fragment, container: Int,
                             tag: String = "", animation: Boolean = false) {
    val transaction = supportFragmentManager.beginTransaction()
    transaction.replace(container, fragment, tag)
    if (animation) transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    // Looked up before commit, so this is the fragment being replaced. The transaction goes on the
    // back stack only when such a fragment existed, so back returns to it, while the first
    // fragment placed is never stacked.
    val fragmentOnScreen = supportFragmentManager.findFragmentById(container)

    if (fragmentOnScreen != null) transaction.addToBackStack(null)
    transaction.commit()
}

fun Activity.getFileNameMetaData(uri: Uri): String {
    // Stays empty when the query returns null or the cursor has no rows.
    var result = ""
    this.contentResolver?.query(uri, null, null, null, null, null)
        ?.use { cursor ->
            when {
                cursor.moveToFirst() -> {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    Log.i(TAG, "Display Name: $result")
                }
            }
        }

    return result
}

/**
 * Callers own the returned stream and must close it.
 */
@Throws(IOException::class)
fun Activity.getInputStreamFromUri(uri: Uri): InputStream? {
    return this.contentResolver.openInputStream(uri)
}

/**
 * For example, report.pdf gives .pdf, and a name without an extension gives only a dot.
 */
fun Activity.getFileExtension(fileName: String): String {
    return ".${MimeTypeMap.getFileExtensionFromUrl(fileName)}"
}

fun Activity.checkAndRequestPermission(permissions : List<String>, requestCode : Int, onAllPermissionsGranted: (() -> Unit)? = null){
    val permissionsNeeded = mutableListOf<String>()
    permissions.forEach {
        val result = ContextCompat.checkSelfPermission(this, it)
        if (result != PackageManager.PERMISSION_GRANTED){
            permissionsNeeded.add(it)
        }
    }
    if (permissionsNeeded.isNotEmpty()){
        // Requests the full list, not just the missing permissions. The outcome arrives in the
        // activity's permission-result callback, and onAllPermissionsGranted is not called here.
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), requestCode)
    } else {
        onAllPermissionsGranted?.invoke()
    }
}
