/*
 * Checks whether the entire string matches the regex, which is compiled again on each call.
 */
package br.com.solnevel.pxfeedbacks.ui.extension

import java.util.regex.Pattern

internal fun String.regexValidation(regex: String): Boolean {
    return Pattern.compile(regex).matcher(this).matches()
}
