/*
 * Cancellation motive entity with a code and a description, both starting as the inherited
 * NULL_STRING; the setters accept any value without checks.
 */
package info.jalvorix.servigestion.smart.persist.entity;

import info.jalvorix.servigestion.smart.persist.AbstractEntity;

/**
 * Motivo de anulación de un servicio, tal como lo devuelve la central.
 */
public class MotivoAnulacion extends AbstractEntity {

	private String codigo = NULL_STRING;
	private String descripcion = NULL_STRING;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
