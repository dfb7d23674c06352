/*
 * Two-way mapping contract; UnsafeVariance lets V and U keep their declared variance in both
 * directions.
 */
package br.com.solnevel.pxfeedbacks.ui.mapper

internal interface Mapper<in V, out U> {
    fun mapToUI(view: V): U
    fun mapFromUI(ui: @UnsafeVariance U): @UnsafeVariance V
}
