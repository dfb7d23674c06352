/*
 * Defines a list item that adds nothing beyond the inherited typeForm, which defaults to 0.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.adapter_model

class Footer : AdapterItem()
