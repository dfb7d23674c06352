package br.com.solnevel.pxfeedbacks.infrastructure.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor

object ImageUtil {
    fun getParcelFileDescriptor(activity: Activity, uri: Uri): ParcelFileDescriptor? {
        return activity.contentResolver.openFileDescriptor(uri, "r")
    }

    /**
     * Closes the descriptor passed in after decoding, so callers must not reuse it. Gives null when
     * the content is not a decodable image.
     */
    fun getBitmapFromUri(parcelFileDescriptor: ParcelFileDescriptor?): Bitmap? {
        val bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor?.fileDescriptor)
        parcelFileDescriptor?.close()
        return bitmap
    }
}
