/*
 * Describes how an entity type maps to a table: an ordered set of properties, starting with the id
 * added by the constructor. From these it builds the create and drop SQL and converts entities to
 * maps of simple values. Properties are kept in insertion order under lowercase names, and that
 * order fixes column order and positional lookup. For a reference to another entity, toMap finds
 * the other type's mapping by class name through getMapping and stores its public key instead of
 * the object.
 */
package info.jalvorix.servigestion.smart.persist;

import android.util.Log;

import info.jalvorix.servigestion.smart.util.text.StringFormater;
import info.jalvorix.servigestion.smart.xml.EntityXmlReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

public abstract class EntityMapping {

	protected EntityXmlReader entityXmlReader;

	protected String entityName;

	protected String name;

	protected String defaultOrder;

	protected int idXMLResource;

	protected Class<?> entityClass;

	protected String plural;

	private Map<String, Property> properties;

	public EntityMapping() {
		// Propiedad Id con indx 0
		Property idProperty = new Property("id", "Id", Integer.class,
				10, false, true);
		// The id property is added first so it sits at position 0 and gets property id 0.
		add(idProperty);
	}

	public String[] getColumns() {
		return properties.keySet().toArray(new String[0]);
	}

	public String getDropTable() {
		return "drop table " + getEntityName() + ";";
	}

	protected void add(Property property) {
		if (properties == null) {
			properties = new LinkedHashMap<String, Property>();
		}
		// The property id is the number of entries before it; re-adding a name replaces the stored
		// property but keeps its original position.
		property.setId(properties.size());
		properties.put(property.getPropertyName().toLowerCase(), property);
	}

	public void remove(String propertyName) {
		if (properties == null) {
			properties = new TreeMap<String, Property>();
		}
		// Keys are stored lowercased, so the name must be given in lowercase to match.
		properties.remove(propertyName);
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getName() {
		return this.name;
	}

	public String getPlural() {
		return this.plural;
	}

	public String getDefaultOrder() {
		return this.defaultOrder;
	}

	public int getIdXMLResource() {
		return idXMLResource;
	}

	public String getCreateTable() {
		StringBuffer buf = new StringBuffer();

		Iterator<Property> iter = properties.values().iterator();
		while (iter.hasNext()) {
			Property property = iter.next();
			// Non-persistent properties get no column; for an entity named cliente with an Integer
			// id and a String nombre of size 50 the result is "create table cliente (id integer
			// primary key,nombre varchar(50));".
			if (property.isPersistent()) {
				if (buf.length() > 0) {
					buf.append(",");
				}
				if (Entity.class.isAssignableFrom(property.getDataType())) {
					// Entity references become a plain int4 column named by the property's column
					// name.
					buf.append(" ");
					buf.append(property.getColumnName());
					buf.append(" int4");
				} else {
					buf.append(property.getColumnName());
					buf.append(" ");
					if (property.getDataType().isAssignableFrom(String.class)) {
						buf.append("varchar(");
						buf.append(property.getSize());
						buf.append(")");
					} else if (property.getDataType().isAssignableFrom(Integer.class)) {
						buf.append("integer");
					} else if (property.getDataType().isAssignableFrom(Double.class)) {
						buf.append("float");
					} else if (property.getDataType().isAssignableFrom(Date.class)) {
						buf.append("timestamp");
					} else if (property.getDataType().isAssignableFrom(Boolean.class)) {
						buf.append("boolean");
					} else if (property.getDataType()
							.isAssignableFrom(StringBuffer.class)) {
						buf.append("blob");
					}
				}
			}
			// Appended right after the id column definition, since the check runs once per
			// property in order.
			if (property.getPropertyName().equals("id")) {
				buf.append(" primary key");
			}
		}
		buf.insert(0, "create table " + getEntityName() + " (");
		buf.append(");");
		return buf.toString();
	}

	/**
	 * Devuelve el SQL para borrar la tabla de la entidad.
	 * 
	 * @return
	 */
	public String getDeleteTable() {
		return "drop table " + getEntityName() + ";";
	}

	/**
	 * Devuelde el indice de la prpiedad.
	 * 
	 * @param propertyName
	 *        el nombre de la propiedad.
	 * @return el identificador.
	 */
	public int getIdProperty(String propertyName) {
		return getProperty(propertyName).getId();
	}

	public Property getProperty(String propertyName) {
		return (propertyName == null) ? null : properties.get(propertyName.toLowerCase());
	}

	public Property getProperty(int id) {
		// Counts position in insertion order, not Property.getId; an index past the end leaves key
		// null and returns null.
		String key = null;
		int i = 0;
		for (String string : properties.keySet()) {
			if (i == id) {
				key = string;
				break;
			}
			i++;
		}
		return getProperty(key);
	}

	public int indexAt(String propertyName) {
		// Exact, case-sensitive match against the lowercase keys; -1 when absent.
		return new ArrayList<String>(properties.keySet())
				.indexOf(propertyName);
	}

	/**
	 * Devuelve las propiedades de la entidad.
	 * 
	 * @return
	 */
	public Collection<Property> getProperties() {
		return properties.values();
	}

	/**
	 * Devuelve el lector de entidades XML.
	 * 
	 * @return
	 */
	public EntityXmlReader getXmlReader() {
		return entityXmlReader;
	}

	public Map<String, Object> toMap(Entity entity) {
		Map<String, Object> values = new HashMap<String, Object>();
		Iterator<Property> iter = getProperties().iterator();
		while (iter.hasNext()) {
			Property property = iter.next();
			String propertyName = property.getPropertyName();
			if (property.isPersistent()) {
				if (Entity.class.isAssignableFrom(property.getDataType())) {
					Entity ent = (Entity) entity.get(propertyName);
					// A null reference is left out of the map entirely.
					if (ent != null) {
						EntityMapping mapping = getMapping(ent.getClass());
						values.put(propertyName, mapping.getPublicKey(ent));
					}
				} else if (Date.class.isAssignableFrom(property.getDataType())) {
					// Dates become text in the pattern yyyyMMdd HH:mm:ss.
					values.put(
							propertyName,
							StringFormater.format((Date) entity.get(propertyName),
									"yyyyMMdd HH:mm:ss"));
				} else if (String.class.isAssignableFrom(property.getDataType())) {
					// Text is HTML-escaped; the reverse happens when a map is loaded back into an
					// entity.
					values.put(
							propertyName,
							StringEscapeUtils.escapeHtml3(entity.get(propertyName)
									.toString()));
				} else {
					values.put(propertyName, entity.get(propertyName));
				}
			}
		}
		return values;
	}

	public String getPublicKey(Entity entity) {
		StringBuffer buf = new StringBuffer();
		Iterator<Property> iter = getProperties().iterator();
		while (iter.hasNext()) {
			Property property = iter.next();
			String propertyName = property.getPropertyName();
			// Joins the values of public-key properties other than id with "|": values "A" and 7
			// give "A|7", a null value appends "null", and no key properties give an empty string.
			if (!propertyName.equals("id") && (property.isPublicKey())) {
				// TODO comprobar su tipo
				if (buf.length() > 0) {
					buf.append("|");
				}
				buf.append(entity.get(propertyName));
			}
		}
		return buf.toString();
	}

	/**
	 * Devuelve el mapping de la clase.
	 * 
	 * @param clazz
	 *                clase de la entidad.
	 * @return el mapping de la entidad.
	 */
	public EntityMapping getMapping(Class clazz) {

		EntityMapping mapping = null;
		if (clazz == null) {
			throw new IllegalArgumentException();
		}

		// TODO ---> control de errores.
		synchronized (clazz) {
			// The name drops an "Impl" suffix and adds "Mapping", so x.ClienteImpl maps to
			// x.ClienteMapping, built through its no-argument constructor; each call makes a new
			// instance, and null is returned when creation fails.
			String className = EntityUtils.getMappingClassName(clazz);
			try {
				mapping = (EntityMapping) Class.forName(className).newInstance();
			} catch (Exception e) {
				Log.e("EntityMapping", "No se pudo crear el mapping "
						+ className, e);
			}
		}
		return mapping;
	}
}
