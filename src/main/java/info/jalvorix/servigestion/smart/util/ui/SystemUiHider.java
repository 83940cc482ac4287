/*
 * Single-method contract for hiding the system status and navigation bars.
 */
package info.jalvorix.servigestion.smart.util.ui;

/**
 * Oculta la interfaz del sistema (barra de estado y navegación).
 */
public interface SystemUiHider {

	void hide();
}
