/*
 * Creates and fills files for media. It makes a temp file named by timestamp in the app's external
 * pictures folder, writes a Bitmap to a file as JPEG or copies a stream into one, and filters
 * extensions and MIME types. Both writers open the target, write to it, close the stream in
 * finally and return the same File.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.util

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import br.com.solnevel.pxfeedbacks.infrastructure.constants.Constants
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import org.apache.commons.io.FilenameUtils
import org.apache.commons.io.IOUtils

object FileUtil {

    fun getFileExtension(fileName: String): String {
        // For "clip.mp4" this gives ".mp4", and a name with no extension gives only ".".
        return ".${FilenameUtils.getExtension(fileName)}"
    }

    fun createTempFile(activity: Activity, suffix: String = ".jpg"): File {
        val dateFormatter = SimpleDateFormat("yyyyMMdd_HHmmss", Constants.LOCALE_PT_BR)
        val timestamp = dateFormatter.format(Date())

        val storageDir =
            activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // The result of mkdir is ignored. When getExternalFilesDir returns null,
        // File.createTempFile uses the system temp directory instead.
        storageDir?.mkdir()

        return File.createTempFile(timestamp, suffix, storageDir)
    }

    fun convertBitmapToFile(bitmap: Bitmap, file: File): File {
        var outStream: OutputStream? = null
        try {
            outStream = FileOutputStream(file)
            // Quality is 75 out of 100, and any existing content of the file is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outStream)
        } finally {
            if (outStream != null) {
                outStream.close()
            }
        }
        return file
    }

    fun convertInputStreamToFile(inputStream: InputStream, file: File): File {
        var fos: OutputStream? = null
        try {
            fos = FileOutputStream(file)
            // Only the output stream is closed here; inputStream stays open for the caller to
            // close.
            IOUtils.copy(inputStream, fos)
        } finally {
            if (fos != null) {
                fos.close()
            }
        }
        return file
    }

    /**
     * A null list gives null, and ["image/png", "application/pdf", "video/mp4"] gives
     * ["image/png", "video/mp4"].
     */
    fun imageOrVideoMimeTypes(mimeTypes: ArrayList<String>?) =
        mimeTypes?.filter {
            it.startsWith("image") || it.startsWith("video")
        }?.toTypedArray()
}
