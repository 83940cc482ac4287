/*
 * Describes how Mensaje is stored: its names, the raw XML resource and reader arguments, default
 * ordering by fecha, and one Property per persisted field.
 */
package info.jalvorix.servigestion.smart.persist.entity;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.persist.EntityMapping;
import info.jalvorix.servigestion.smart.persist.Property;
import info.jalvorix.servigestion.smart.xml.EntityXmlReader;

import java.util.Date;

/**
 * Aqui se define cada columna y su tipo.
 *  
 */
public class MensajeMapping extends EntityMapping {

	public MensajeMapping() {
		super();
		name = "Mensaje";
		plural = "Mensajes";
		entityName = "mensaje";
		defaultOrder = "fecha";
		entityClass = Mensaje.class;
		idXMLResource = R.raw.mensaje;
		entityXmlReader = new EntityXmlReader("mensaje", "mensajes",
				"mensaje");
		
		// The three properties match the field names body, fecha and enviado in Mensaje.
		add(new Property("body", "Body", StringBuffer.class, 255, false, true)); 
		add(new Property("fecha", "Fecha", Date.class, 10, false, true));
		add(new Property("enviado", "Enviado", Boolean.class, 1, false, false)); 


	}

}
