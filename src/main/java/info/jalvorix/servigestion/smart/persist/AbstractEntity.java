/*
 * Base implementation of Entity that reads and writes properties by name through reflection. get
 * walks the class hierarchy for a declared field. set writes the field directly for null values
 * and otherwise calls a setter named from the property, while set(Map) feeds every entry through
 * set, unescaping strings first. Helper parsers turn text into dates, numbers and booleans,
 * logging and returning null on bad input.
 */
package info.jalvorix.servigestion.smart.persist;

import android.util.Log;

import info.jalvorix.servigestion.smart.util.text.StringFormater;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public abstract class AbstractEntity implements Entity {

	/** Formato fecha **/
	protected static final SimpleDateFormat STRING_TO_DATE =
			new SimpleDateFormat("yyyyMMdd");

	private Workspace workspace;

	private int state;

	/**
	 * New entities start with id -1 (NULL_OID) until one is assigned.
	 */
	private Integer id = NULL_OID;

	@Override
	public void setWorkspace(Workspace workspace) {
		// TODO comprobar si tiene workspace
		this.workspace = workspace;
	}

	@Override
	public void setState(int state) {
		this.state = state;
		// Any other value is still stored; the warning only logs it.
		if (state != STATE_NEW && state != STATE_UPDATE) {
			Log.w("Entity", "Asignando un estado incorrecto" + state);
		}
	}

	@Override
	public boolean isNew() {
		return state == STATE_NEW;
	}

	public boolean isUpdate() {
		return state == STATE_UPDATE;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public String getWhereDeleteClausule() {
		return "id=" + getId();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj != null && obj instanceof Entity) {
			// Equality is by id, so two distinct entities both still holding NULL_OID compare
			// equal.
			if (this == obj || getId().equals(((Entity) obj).getId())) {
				equals = true;
			}
		}
		return equals;
	}

	@Override
	public void set(Map<String, Object> map) {
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// String values are HTML-unescaped, reversing the escaping done in
			// EntityMapping.toMap, so "&amp;" becomes "&".
			if (map.get(key) != null && String.class.isAssignableFrom(map.get(key)
					.getClass())) {
				set(key, StringEscapeUtils.unescapeHtml3(map.get(key)
						.toString()));
				continue;
			}
			set(key, map.get(key));
		}
	}

	// TODO Generalizar los dos
	@Override
	public Object get(String name) {
		Object result = null;
		try {
			Field fld = findField(getClass(), name);
			result = fld.get(this);
		} catch (Exception exc) {
			Log.e(getClass().getName(),
					"Obteniendo valor a la propiedad "
							+ name,
					exc);
		}
		return result;
	}

	@Override
	public void set(String name, Object value) {
		try {
			if (value == null) {
				// A null value gives no runtime type to pick a setter, so the field itself is
				// written.
				Field fld = findField(getClass(), name);
				fld.set(this, value);
			} else {
				// The setter must declare exactly value.getClass() as its parameter type; when
				// none matches in the hierarchy the lookup yields null and the resulting exception
				// is caught and logged like any other failure.
				Method mtd = findMethod(getClass(), "set"
						+ StringFormater.capitalize(name),
						new Class[] { value.getClass() });
				mtd.invoke(this, value);
			}
		} catch (Exception exc) {
			Log.e(getClass().getName(),
					"Asignando valor a la propiedad "
							+ name,
					exc);
		}
	}

	private Field findField(Class<?> cls, String name) {
		Field fld = null;
		if (cls != null) {
			try {
				fld = cls.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// Walks up the superclass chain until a declaring class is found; past Object the
				// class is null and so is the result.
				fld = findField(cls.getSuperclass(), name);
			}
		}
		if ((fld != null) && (!fld.isAccessible())) {
			fld.setAccessible(true);
		}
		return fld;
	}

	private Method findMethod(Class<?> cls, String name,
			Class[] parameterTypes) {
		Method method = null;
		if (cls != null) {
			try {
				method = cls.getDeclaredMethod(name,
						parameterTypes);
			} catch (NoSuchMethodException e) {
				method = findMethod(cls.getSuperclass(), name,
						parameterTypes);
			}
		}
		if ((method != null) && (!method.isAccessible())) {
			method.setAccessible(true);
		}
		return method;
	}

	protected Workspace getWorkspace() {
		return workspace;
	}

	protected Date parseStringToDate(String date) {
		Date dResult = null;
		try {
			// Expects eight digits, year then month then day, with no separators.
			dResult = STRING_TO_DATE.parse(date);
		} catch (ParseException pe) {
			Log.e("Parse Date", "Error al parsear la fecha " + date);
		}
		return dResult;
	}

	protected Integer parseStringToInteger(String number) {
		Integer result = null;
		try {
			result = Integer.valueOf(number);
		} catch (NumberFormatException nfe) {
			Log.e("Parse Integer", "Error al parsear el n\u00famero "
					+ number);
		}
		return result;
	}

	protected Double parseStringToDouble(String number) {
		Double result = null;
		try {
			result = Double.valueOf(number);
		} catch (NumberFormatException nfe) {
			Log.e("Parse Double", "Error al parsear el n\u00famero "
					+ number);
		}
		return result;
	}

	protected Boolean parseStringToBoolean(String bool) {
		// Only the text "true", ignoring case, gives true; null or anything else gives false.
		return Boolean.valueOf(bool);
	}
}
