/*
 * Groups a form's items as AdapterItem entries, the supertype that Question extends.
 */
package br.com.solnevel.pxfeedbacks.ui.model

import br.com.solnevel.pxfeedbacks.ui.screen.adapter_model.AdapterItem

data class FormQuestions(
    val questions: List<AdapterItem>
)
