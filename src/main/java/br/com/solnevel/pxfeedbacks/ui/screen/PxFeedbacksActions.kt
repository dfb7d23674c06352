/*
 * Intent action names that choose which feedback form PxFeedbacksActivity opens.
 */
package br.com.solnevel.pxfeedbacks.ui.screen

const val ACTION_FORM_BUGS = "ACTION_FORM_BUGS"

const val ACTION_FORM_FEATURES = "ACTION_FORM_FEATURES"
