/*
 * Shared integer codes for feedback outcomes and activity requests, plus a fixed Brazilian
 * Portuguese locale.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.constants

import java.util.Locale

object Constants {
    const val SERVER_ERROR = 3
    const val NO_CONNECTION_ERROR = 2
    const val FEEDBACK_SUCCESS = 1

    /**
     * Request codes reuse the values 1 to 3 of the outcome codes above.
     */
    const val REQUEST_CODE_CAMERA = 1
    const val REQUEST_CODE_CHOOSE_FILE = 2
    const val REQUEST_CODE_OPEN_GALLERY = 3

    val LOCALE_PT_BR: Locale = Locale("pt","BR")
}
