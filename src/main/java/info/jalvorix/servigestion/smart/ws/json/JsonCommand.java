/*
 * One web service operation, run by process against a configured HttpConnection; the shared
 * constants come with it.
 */
package info.jalvorix.servigestion.smart.ws.json;

import info.jalvorix.servigestion.smart.ws.ConstantesComunicaciones;
import info.jalvorix.servigestion.smart.ws.HttpConnection;

public interface JsonCommand extends ConstantesComunicaciones {

	public void process(HttpConnection httpConnection);
	
}
