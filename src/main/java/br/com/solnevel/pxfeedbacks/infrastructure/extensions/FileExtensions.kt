/*
 * Classifies a file by the MIME type guessed from its name's extension, not from its content. An
 * unknown extension yields null and therefore false; for example, photo.png maps to image/png.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.extensions

import java.io.File
import java.net.URLConnection

fun File.isVideoFile() : Boolean {
    val type: String? = URLConnection.guessContentTypeFromName(this.path)
    return type?.startsWith("video") ?: false
}

fun File.isImageFile() : Boolean {
    val type: String? = URLConnection.guessContentTypeFromName(this.path)
    return type?.startsWith("image") ?: false
}

fun File.isPDFFile() : Boolean {
    val type: String? = URLConnection.guessContentTypeFromName(this.path)
    return type?.contentEquals("application/pdf") ?: false
}
