package br.com.solnevel.pxfeedbacks.ui.screen.adapter_model

/**
 * typeForm defaults to 0, so unset items share type 0.
 */
abstract class AdapterItem {

    /**
     * Um inteiro usado para identificar o tipo de um item na lista.
     */
    var typeForm: Int = 0
}
