/*
 * Checked exception for failures reading or writing entities in the database, optionally carrying
 * the underlying cause.
 */
package info.jalvorix.servigestion.smart.persist;

/**
 * Error al leer o grabar entidades en la base de datos.
 */
public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
