/*
 * Two-way conversion contract between a remote DTO type and an entity type.
 */
package br.com.solnevel.pxfeedbacks.remote.mapper

interface DtoMapper<D, E> {

    fun mapFromDto(dto: D): E
    fun mapToDto(entity: E): D
}
