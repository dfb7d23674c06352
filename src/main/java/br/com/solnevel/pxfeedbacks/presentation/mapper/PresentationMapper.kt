/*
 * Two-way conversion contract between view type V and domain type D.
 */
package br.com.solnevel.pxfeedbacks.presentation.mapper

interface PresentationMapper<V, D> {
    fun mapToView(domain: D): V
    fun mapFromView(view: V): D
}
