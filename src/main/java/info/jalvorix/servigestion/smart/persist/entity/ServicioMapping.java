/*
 * Declares how Servicio is persisted: display names, entity name, the raw XML resource and the
 * arguments for its XML reader, ordering by fecha, and one Property for each stored field. Each
 * Property name matches a Servicio field name, and every field except the Intent is listed,
 * including firma and enviado. Properties are added in a fixed order, starting with fecha.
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
public class ServicioMapping extends EntityMapping {

	public ServicioMapping() {
		super();
		name = "Servicio";
		plural = "Servicios";
		entityName = "servicio";
		defaultOrder = "fecha"; 
		entityClass = Servicio.class;
		idXMLResource = R.raw.servicio;
		entityXmlReader = new EntityXmlReader("servicio", "servicios",	"servicio");
		
		// fecha is the only property here with both boolean flags set, and its length of 17
		// differs from the 10 used for the numeric fields.
		add(new Property("fecha", "Fecha", Date.class, 17, true, true)); 
		add(new Property("numeroDespacho", "Número de Despacho", String.class, 255, false, false));
		add(new Property("numeroReserva", "Número de Reserva", String.class, 255, false, false)); 
		add(new Property("abonado", "Abonado", String.class, 255, false, false)); 
		add(new Property("nombre", "Nombre", String.class, 255, false, false)); 
		add(new Property("direccion", "Dirección", String.class, 255, false, false)); 
		add(new Property("poblacionCompleta", "Población Completa", String.class, 255, false, false)); 
		add(new Property("codigoPostal", "Código Postal", String.class, 255, false, false)); 
		add(new Property("poblacion", "Población", String.class, 255, false, false)); 
		add(new Property("cif", "Cif", String.class, 255, false, false)); 
		add(new Property("historial", "Historial", String.class, 255, false, false)); 
		// Only the file name is stored here; the signature content it points to goes in firma
		// below.
		add(new Property("fichero", "Fichero", String.class, 255, false, false));
		add(new Property("importe", "Importe", Double.class, 10, false, false)); 
		add(new Property("kms", "Kms", Double.class, 10, false, false)); 
		add(new Property("latitud", "Latitud", Double.class, 10, false, false)); 
		add(new Property("longitud", "Longitud", Double.class, 10, false, false)); 
		add(new Property("altitud", "Altitud", Double.class, 10, false, false)); 
		add(new Property("valoracion", "Valoración", Boolean.class, 1, false, false)); 
		add(new Property("firma", "Firma", StringBuffer.class, 255, false, false)); 
		// enviado is declared apart from the other fields in Servicio but is persisted like them.
		add(new Property("enviado", "Enviado", Boolean.class, 1, false, false)); 
		add(new Property("codigoMotivoAnulacion", "Código Anulación", String.class, 255, false, false)); 
		add(new Property("descripcionMotivoAnulacion", "Descripción Anulación", String.class, 255, false, false)); 

	}

}
