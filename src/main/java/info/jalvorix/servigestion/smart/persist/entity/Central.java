/*
 * Dispatch central entity holding a code, a display name and a URL, each starting as the inherited
 * NULL_STRING rather than Java null, with getters and setters that do no checks.
 */
package info.jalvorix.servigestion.smart.persist.entity;

import info.jalvorix.servigestion.smart.persist.AbstractEntity;

/**
 * Central de despacho a la que se conecta el taxista.
 */
public class Central extends AbstractEntity {

	private String codigo = NULL_STRING;
	private String nombre = NULL_STRING;
	private String url = NULL_STRING;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
