/*
 * Common base for answer DTOs, so mixed-type answers share one list.
 */
package br.com.solnevel.pxfeedbacks.remote.dto

abstract class ChoiceKeyDTO {

    abstract val key: String
}
