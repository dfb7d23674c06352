/*
 * Two-way conversion contract between data-layer entity E and domain model D.
 */
package br.com.solnevel.pxfeedbacks.data.mapper

interface EntityMapper<out E, in D> {

    fun mapFromEntity(entity: @UnsafeVariance E): @UnsafeVariance D

    fun mapToEntity(domain: @UnsafeVariance D): E
}
