/*
 * Names the two feedback form kinds, BUGS and FEATURES.
 */
package br.com.solnevel.pxfeedbacks.infrastructure.enums

enum class FormType {
    BUGS, FEATURES
}
