/*
 * Holds one mutable, process-wide hashApp string that any code can read or replace.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.`object`

object PxFeedbacksHashApp {
    var hashApp: String = "YOUR_HASH_APP"
}
