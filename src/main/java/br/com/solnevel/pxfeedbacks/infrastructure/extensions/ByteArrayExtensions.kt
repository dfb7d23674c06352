/*
 * Decodes bytes into a Bitmap, yielding null for null or undecodable input.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory

fun ByteArray?.toBitmap(): Bitmap? {
    return this?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
