/*
 * Describes one mapped entity attribute: its property and field names, Java type, size, and key,
 * required and persistent flags, plus a column name. The constructor sets every field except id
 * through the setters, then derives the column name.
 */
package info.jalvorix.servigestion.smart.persist;

public class Property {
	
	private int id;
	private String propertyName;
	private String columnName;
	private String fieldName;
	private Class<?> dataType;
	private boolean requiered;
	private boolean publicKey;
	private int size;
	private boolean persistent;
	
	public Property(String propertyName, String fieldName, Class<?> dataType, int size, boolean publicKey, boolean requiered) {
		// Defaults persistent to true, so the property is written when an entity is stored.
		this(propertyName, fieldName, dataType, size, publicKey, requiered, true);
	}	
	
	public Property(String propertyName, String fieldName, Class<?> dataType, int size, boolean publicKey, boolean requiered, boolean persistent) {
		setPropertyName(propertyName);
		setFieldName(fieldName);		
		setDataType(dataType);
		setSize(size);
		setPublicKey(publicKey);		
		setRequiered(requiered);		
		setPersistent(persistent);
		
		// The column name is the lowercased property name, but for an Entity-typed property it is
		// "id_" plus the name unchanged; e.g. "Cliente" gives "cliente" as a String and
		// "id_Cliente" as an Entity.
		String columnName = propertyName.toLowerCase();
		if(Entity.class.isAssignableFrom(dataType))
			columnName = "id_" + propertyName;
		setColumnName(columnName);			
	}
	
	public int getId() {
		return id;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isRequiered() {
		return requiered;
	}

	public int getSize() {
		return size;
	}

	public boolean isPublicKey() {
		return publicKey;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The column name derived in the constructor is not recomputed here.
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setDataType(Class<?> dataType) {
		this.dataType = dataType;
	}

	public void setRequiered(boolean requiered) {
		this.requiered = requiered;
	}

	public void setPublicKey(boolean publicKey) {
		this.publicKey = publicKey;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
}
