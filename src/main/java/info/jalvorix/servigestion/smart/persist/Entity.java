/*
 * Contract for persisted objects: an id, a new-or-updated state, a workspace link and name-based
 * property access, plus default values per type.
 */
package info.jalvorix.servigestion.smart.persist;

import java.util.Date;
import java.util.Map;

public interface Entity {

	/** Estado Nuevo */
	int STATE_NEW = 0;

	/** Estado Actualzdo */
	int STATE_UPDATE = 10;

	/** Id NULL */
	Integer NULL_OID = Integer.valueOf(-1);

	Double NULL_DOUBLE = Double.valueOf(0);

	/** Integer NULL */
	Integer NULL_INTEGER = Integer.valueOf(0);

	/** Boolean NULL */
	Boolean NULL_BOOLEAN = Boolean.valueOf(false);

	/**
	 * Built once when the interface is loaded, so it holds that moment's time.
	 */
	Date NULL_DATE = new Date();

	/** String NULL */
	String NULL_STRING = "";

	/** StringBuffer NULL */
	StringBuffer NULL_STRINGBUFFER = new StringBuffer(NULL_STRING);

	void setWorkspace(Workspace workspace);

	void setState(int state);

	boolean isNew();

	Integer getId();

	void setId(Integer id);

	void set(Map<String, Object> map);

	Object get(String name);

	void set(String name, Object value);
}
