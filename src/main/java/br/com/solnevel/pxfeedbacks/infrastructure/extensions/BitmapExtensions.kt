/*
 * Encodes a bitmap as PNG bytes; because PNG is lossless, the quality value 100 is ignored.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.extensions

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

fun Bitmap.toByteArray() : ByteArray{
    val stream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, stream)
    return stream.toByteArray()
}
