/*
 * Offers two connectivity checks. One asks ConnectivityManager about the active network, and the
 * other makes a real HTTP request.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.util

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object NetworkUtil {
    /**
     * Checks whether the device has an active network that is connected or connecting.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // With no active network the answer is false; otherwise the connected-or-connecting flag
        // decides.
        if (connectivityManager.activeNetworkInfo != null) {
            val netInfo = connectivityManager.activeNetworkInfo
            if (netInfo?.isConnectedOrConnecting!!) {
                return true
            }
        }
        return false
    }

    /**
     * Tries to reach a well-known URL and reports whether it answers with HTTP 200.
     */
    fun isInternetAccessible(context: Context): Boolean {
        try {
            // The target comes from the pxfeedbacks.connectivity.url system property, with
            // Google's homepage as the default. Only a 200 status counts as reachable.
            val url = URL(System.getProperty("pxfeedbacks.connectivity.url", "http://www.google.com"))
            val urlc = url.openConnection() as HttpURLConnection
            urlc.setRequestProperty("User-Agent", "Test")
            urlc.setRequestProperty("Connection", "close")
            // Only the connect step is limited, to 1.5 seconds. The call blocks, so it belongs off
            // the main thread.
            urlc.connectTimeout = 1500
            urlc.connect()
            return (urlc.responseCode == 200).also { urlc.disconnect() }
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        return false
    }
}
