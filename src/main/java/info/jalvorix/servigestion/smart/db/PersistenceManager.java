/*
 * Owns the app's SQLite database: on creation it builds an id counter table plus one table per
 * entity mapping, and on upgrade it rebuilds the servicio table. Callers write through thin
 * wrappers over the writable database. They read entity ids either by a mapping-based query or by
 * raw SQL, and load a single row into a map keyed by property name, with each column converted by
 * the mapped property's data type. Transactions follow the Android pattern: begin, mark
 * successful, then end, which commits or rolls back.
 */
package info.jalvorix.servigestion.smart.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import info.jalvorix.servigestion.smart.persist.Entity;
import info.jalvorix.servigestion.smart.persist.EntityMapping;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PersistenceManager extends SQLiteOpenHelper {

	/** Rersión de la base de datos inicial **/
	public static final int DATABASE_VERSION_INICIAL = 1;

	/** Versión que incluye los servicios **/
	public static final int DATABASE_VERSION_SERVICIOS = 2;

	/** Versión que incluye los kilómetros **/
	public static final int DATABASE_VERSION_KMS = 3;

	/**
	 * Versión que resetea los servicios.
	 * 
	 */
	public static final int DATABASE_VERSION_RESET = 4;

	/**
	 * Versión que resetea los servicios.
	 * 
	 */
	public static final int DATABASE_VERSION_RESET_2 = 5;

	/** Versión actual de la base de datos **/
	public static final int DATABASE_VERSION = DATABASE_VERSION_RESET_2;

	public static final String COLUMN_ID = "id";

	public static final String DATABASE_NAME = "smartbarnataxi";

	/**
	 * Entity mappings keyed by table name; onCreate creates one table per value and onUpgrade
	 * looks up the "servicio" entry, so that key must be present.
	 */
	private Map<String, EntityMapping> mappings;

	/** Formato fecha **/
	protected static final SimpleDateFormat SIMPLE_DATE =
			new SimpleDateFormat("yyyy-MM-dd");

	/** Formato fecha y hora **/
	protected static final SimpleDateFormat DATE_TIME =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public PersistenceManager(Context context,
			Map<String, EntityMapping> mappings) {
		// Passing DATABASE_VERSION lets SQLiteOpenHelper call onCreate on a fresh install and
		// onUpgrade when a stored database has a lower version.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mappings = mappings;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tabla para el Last Object IDentifier
		createTableContadorOid(db);

		// Tables are created in the map's iteration order, each from the DDL given by
		// EntityMapping.getCreateTable.
		for (EntityMapping entityMapping : mappings.values()) {
			createTable(db, entityMapping);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		Log.i("PM", "Actualizaci\u00f3n de " + oldVersion + " a " + newVersion);

		// Versiones anteriores a la 5: se recrea solo la tabla servicio
		if (oldVersion < DATABASE_VERSION_RESET_2) {
			// Any stored version below DATABASE_VERSION_RESET_2 loses all servicio rows: the table
			// is dropped when present and recreated from the current mapping, so no
			// column-by-column migration is needed.
			if (isTableExists(db, "servicio")) {
				deleteTable(db, mappings.get("servicio"));
			}
			createTable(db, mappings.get("servicio"));
		} else {
			if (oldVersion < DATABASE_VERSION_SERVICIOS) {
				if (!isTableExists(db, "servicio")) {
					createTable(db, mappings.get("servicio"));
				}
			}

			if (oldVersion < DATABASE_VERSION_KMS) {
				db.execSQL("ALTER TABLE servicio " +
						"add column kms float;");
			}
			if (oldVersion < DATABASE_VERSION_RESET) {
				if (isTableExists(db, "servicio")) {
					deleteTable(db, mappings.get("servicio"));
				}
				createTable(db, mappings.get("servicio"));
			}
		}
	}

	private void createTableContadorOid(SQLiteDatabase db) {
		Log.i("PM", "Creando tabla contadoroid");
		// The counter table holds one seeded row (id 0, contador 0), and getId reads the contador
		// column of its first row.
		db.execSQL("create table contadoroid (id int4, "
				+ "contador int4 );");
		db.execSQL("insert into contadoroid (id, contador ) values (0, 0);");
	}

	private void createTable(SQLiteDatabase db, EntityMapping map) {
		Log.i("PM", "Creando tabla " + map.getEntityName());
		db.execSQL(map.getCreateTable());
	}

	private void deleteTable(SQLiteDatabase db, EntityMapping map) {
		Log.i("PM", "Borrando tabla " + map.getEntityName());
		db.execSQL(map.getDeleteTable());
	}

	private boolean isTableExists(SQLiteDatabase db, String tableName) {
		// A row count above zero in sqlite_master for this tbl_name means the table is present;
		// the cursor is closed on both paths.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name "
				+ "from sqlite_master where tbl_name = '" + tableName + "'",
				null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	public boolean isTransactionActive() {
		return getWritableDatabase().inTransaction();
	}

	public void beginTransaction() {
		SQLiteDatabase dataBase = getWritableDatabase();
		dataBase.beginTransaction();
	}

	public void commitTransaction() {
		// Only marks the current transaction as successful; nothing is committed until
		// endTransaction, and ending without this call rolls the work back.
		getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public Integer getId() {
		int oid = 0;
		// Reads the stored counter without changing it; an empty table yields 0.
		Cursor c = query("contadoroid", new String[] { "contador" }, null, null,
				null, null, null);
		if (c.moveToNext()) {
			oid = c.getInt(0);
		}
		c.deactivate();
		c.close();
		return Integer.valueOf(oid);
	}

	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	public long update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause,
				whereArgs);
	}

	public int delete(String table, String whereClause,
			String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	private Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	public List<Integer> getOidsEntities(EntityMapping map, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		List<Integer> oids = new ArrayList<Integer>();
		// Only the id column is fetched, in the order given by orderBy, with the selection
		// arguments bound into the where clause.
		Cursor c = query(map.getEntityName(), new String[] { COLUMN_ID },
				selection, selectionArgs, groupBy, having, orderBy);
		while (c.moveToNext()) {
			oids.add(Integer.valueOf(c.getInt(0)));
		}
		c.deactivate();
		c.close();
		return oids;
	}

	public List<Integer> getOidsEntities(String sql,
			String[] selectionArgs) {
		List<Integer> oids = new ArrayList<Integer>();
		// The statement must return the id as its first column, since column 0 of each row is read
		// as an int.
		Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs);
		while (c.moveToNext()) {
			oids.add(Integer.valueOf(c.getInt(0)));
		}
		c.deactivate();
		c.close();
		return oids;
	}

	public Map<String, Object> getEntityValues(EntityMapping map,
			Integer id) {
		// Returns null when no row has this id; otherwise a TreeMap keyed by property name.
		Cursor c = query(map.getEntityName(), null, COLUMN_ID + "=" + id, null,
				null, null, null);
		Map<String, Object> values = null;
		if (c.moveToNext()) {
			values = new TreeMap<String, Object>();
			for (int i = 0; i < c.getColumnNames().length; i++) {
				String columnName = c.getColumnName(i).toString();
				// Columns with an "id_" prefix are looked up by the name after it: "id_cliente"
				// minus COLUMN_ID and the underscore gives "cliente".
				if (columnName.startsWith("id_")) {
					columnName = columnName.substring(COLUMN_ID.length() + 1);
				}
				Class<?> dataType = map.getProperty(columnName).getDataType();
				// Each branch asks whether the mapped type can hold the listed class, so a String
				// property takes the text value and the loop moves on to the next column.
				if (dataType.isAssignableFrom(String.class)) {
					values.put(columnName, c.getString(i));
					continue;
				}
				if (dataType.isAssignableFrom(Double.class)) {
					values.put(columnName, c.getDouble(i));
					continue;
				}
				if (dataType.isAssignableFrom(Integer.class)) {
					values.put(columnName, c.getInt(i));
					continue;
				}
				if (dataType.isAssignableFrom(Date.class)) {
					// Date properties with a size above 10 are read with the date-and-time
					// pattern, others with the date-only pattern; a size of 19 fits "yyyy-MM-dd
					// HH:mm:ss".
					values.put(columnName, parseStringToDate(c.getString(i),
							map.getProperty(columnName).getSize() > 10
									? DATE_TIME : SIMPLE_DATE));
					continue;
				}
				if (dataType.isAssignableFrom(Boolean.class)) {
					// Booleans are stored as integers: 1 reads as true, any other value as false.
					values.put(columnName, Boolean.valueOf(c.getInt(i) == 1));
					continue;
				}
				if (dataType.isAssignableFrom(StringBuffer.class)) {
					// Blob bytes are turned into text with the platform default charset.
					values.put(columnName,
							new StringBuffer(new String(c.getBlob(i))));
					continue;
				}
				if (Entity.class.isAssignableFrom(dataType)) {
					// Entity references keep the raw column name as key, e.g. "id_cliente", and
					// hold the referenced row's integer id rather than a loaded entity.
					values.put(c.getColumnName(i).toString(), Integer.valueOf(c
							.getInt(i)));
				}
			}
		}

		c.deactivate();
		c.close();

		return values;
	}

	/**
	 * Returns null for a null column, and logs and returns null when the text does not match the
	 * format.
	 */
	protected Date parseStringToDate(String date, SimpleDateFormat sdf) {
		Date dResult = null;
		try {
			dResult = date == null ? null : sdf.parse(date);
		} catch (ParseException pe) {
			Log.e("Parse Date", "Error al parsear la fecha " + date);
		}
		return dResult;
	}
}
