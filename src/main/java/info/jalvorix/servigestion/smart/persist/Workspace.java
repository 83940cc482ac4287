package info.jalvorix.servigestion.smart.persist;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import info.jalvorix.servigestion.smart.db.PersistenceManager;
import info.jalvorix.servigestion.smart.persist.entity.ServicioMapping;
import info.jalvorix.servigestion.smart.xml.EntityXmlReader;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the entity mappings, the persistence manager and two caches: single entities keyed
 * "|entity|oid|" and entity lists keyed by entity name, where clause and order.
 */
public class Workspace {	

	private static final String ERROR_ACTUALIZAR_DATOS = "Error al actualizar los datos de {0}. Excepcion {1}";
	private static final String ERROR_BORRAR = "Error al borrar {0}.";
	private static final String ERROR_GRABAR_BD = "Error al grabar en la base de datos";
	
	private static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat SIMPLE_DATE = new SimpleDateFormat("yyyy-MM-dd");
	
	private Map<String, EntityMapping> mappings;
	private Context context;
	private PersistenceManager persistenceManager = null;
	// Aqui se mantiene la referencia a todas las entitidades que esstamos manejando en memoria
	// La clave es "|entidad|oid|"
	private Map<String, Entity> entitiesCache;
	private Map<String, ListEntities> listEntitiesCache;

	public void setContext(Context context) {
		this.context = context;
		// Mappings must be registered before initialize, which hands them to the
		// PersistenceManager and reads them to seed the tables.
		configureMappings();   

		initialize();
	}

	public void close() {
		persistenceManager.close();
		persistenceManager = null;
	}

	/**
	 * The method of configuration of the persistence mappings
	 */
	protected void configureMappings() {
		// Adicionando los mapeos al mapping
		add(new ServicioMapping());		
	}

	/**
	 * Add a map to the list
	 * @param map The EntityMapping
	 */
	protected void add(EntityMapping map) {
		if(mappings == null)
			mappings = new LinkedHashMap<String, EntityMapping>();
		mappings.put(map.getEntityName(), map);
	}

	/**
	 * Method to create the persistence manager and the caches, and to load the initial data if needed.
	 */
	protected void initialize() {
		if(persistenceManager==null) {
			persistenceManager = new PersistenceManager(context, mappings);
		}
		
		entitiesCache = new TreeMap<String, Entity>();
		listEntitiesCache = new TreeMap<String, ListEntities>();	
		// Evaluamos si la base de datos esta creada.
		// Para esto verificamos si existe algun servicio		
		if(findEntity("servicio", null) == null) {
			Iterator<EntityMapping> iterator = mappings.values().iterator();      
			while(iterator.hasNext()) {
				inicializarTabla(iterator.next());
			}
		}
	}
	
	/**
	 * Metodo para inicializar los datos de una tabla de los contenidos en el archivo XML
	 * @param map el Entity map
	 */
	protected void inicializarTabla(EntityMapping map) {
		InputStream inputStream = context.getResources().openRawResource(map.getIdXMLResource());
		EntityXmlReader reader = map.getXmlReader();
		reader.setWorkspace(this);
		reader.setInputStream(inputStream);		
		
		Log.i("PM","Inicializando " + map.getEntityName());

		try {
			beginTransaction();
			List<Entity> entities = reader.parse();
			for(Entity entity : entities) {
				// An entity already present by public key takes the stored oid and STATE_UPDATE,
				// so store updates it; otherwise it takes a fresh counter oid and STATE_NEW.
				if(exist(map, entity)) {
					// Hay que buscar el oid existente para actualizar
					Entity e = findEntity(map.getEntityName(), parsePublicKey(map, entity));
					entity.setId(e.getId());
					entity.setState(Entity.STATE_UPDATE);
				}
				else {
					Integer oid = getNewIdContador();
					entity.setId(oid);
					entity.setState(Entity.STATE_NEW);
				}
				
				store(map, entity);				
			}
			commit();
		} catch (PersistenceException exc) {
			Log.e("PM", MessageFormat.format(ERROR_ACTUALIZAR_DATOS, map.getEntityName(), exc.getMessage()), exc);
			rollback();
		}
	}

	public final void deleteTable(String table) {
		persistenceManager.delete(table, null, null);
	}

	public final EntityMapping getMapping(String entityName) {
		return mappings.get(entityName);
	}	

	/**
	 * Keys must be given in the order the mapping lists its public-key properties, the same order
	 * parsePublicKey produces. With key columns "codigo" and "id_Cliente" the clause is " codigo=?
	 * and  id_Cliente=?". Only the first matching oid is returned.
	 */
	public Entity findEntity(String entityName, String[] keys) {
		EntityMapping map = getMapping(entityName);
		StringBuffer strWhere = new StringBuffer();
		Entity entity = null;

		if(keys != null) {
			Iterator<Property> iterator = map.getProperties().iterator();
			while(iterator.hasNext()) {
				Property property = iterator.next();
				if(property.isPublicKey()) {
					if(strWhere.length() > 0)
						strWhere.append(" and ");
					strWhere.append(" ");
					strWhere.append(property.getColumnName());
					strWhere.append("=?");
				}
			}
		}
		
		List<Integer> oids = persistenceManager.getOidsEntities(map, (keys==null ? null : strWhere.toString()), keys, null, null, null);
		
		if(!oids.isEmpty())
			entity = getEntity(entityName, oids.get(0));
		
		return entity;
	}
	
	public List<Entity> getEntities(String entityName, String strWhere, String orderBy) {
		// A null where or order becomes the text "null" in the key, e.g. "servicio|null|null".
		String key = entityName + "|" + strWhere + "|" + orderBy;		
		
		List<Entity> lista = listEntitiesCache.get(key);
		
		if(lista == null) {							
			lista = new ListEntities(this, getMapping(entityName), strWhere, orderBy);
		}
		
		return lista;
	}
	
	public List<Entity> getEntities(String entityName, String sql) {
		String key = entityName + "|" + sql;
		
		List<Entity> lista = listEntitiesCache.get(key);
		
		if(lista == null) {			
			lista = new ListEntities(this, getMapping(entityName), sql);
		}
		
		return lista;
	}
	
	public List<Integer> getOidsEntities(EntityMapping map, String strWhere, String orderBy) {		
		return persistenceManager.getOidsEntities(map, strWhere, null, null, null, orderBy);
	}
	
	public List<Integer> getOidsEntities(String sql) {		
		return persistenceManager.getOidsEntities(sql, null);
	}	

	private boolean exist(EntityMapping map, Entity entity) {
		return findEntity(map.getEntityName(), parsePublicKey(map, entity)) != null;
	}	

	/**
	 * Método para calcular un conjunto de valores que identifica unívocamente la entidad
	 * @param entity La entidad
	 * @return Los valores de las propiedades clave de la entidad
	 */
	private String[] parsePublicKey(EntityMapping map, Entity entity) {
		ArrayList<String> lista = new ArrayList<String>();

		Iterator<Property> iterator = map.getProperties().iterator();
		while(iterator.hasNext()) {
			Property property = iterator.next();
			if(property.isPublicKey()) {
				// A key that references another entity contributes that entity's oid as text.
				if(Entity.class.isAssignableFrom(property.getDataType())) {
					lista.add(((Entity)getProperty(entity, property.getPropertyName())).getId().toString());
				}
				else {
					lista.add(getProperty(entity, property.getPropertyName()).toString());
				}
			}
		}		

		return lista.toArray(new String[lista.size()]);		
	}

	public boolean isTransactionActive() {
		return persistenceManager.isTransactionActive();
	}

	/**
	 * Start a new database transaction
	 */
	public void beginTransaction() {
		persistenceManager.beginTransaction();
	}

	/**
	 * Store the passed entity
	 * @param entityName
	 * @param entity
	 * @throws PersistenceException
	 */
	public void store(String entityName, Entity entity) throws PersistenceException {
		store(getMapping(entityName), entity);
	}

	/**
	 * Store the passed entity
	 * @param map
	 * @param entity
	 * @throws PersistenceException
	 */
	public void store(EntityMapping map, Entity entity) throws PersistenceException {
		// Las propiedades ya deben estar seteadas
		// Revisamos si los parametros requeridos estan seteados		
		Iterator<Property> iterator = map.getProperties().iterator();
		while(iterator.hasNext()) {
			Property property = iterator.next();
			// "id" is skipped because ids come from the counter. A required value counts as
			// missing when null, an empty String or StringBuffer, or an Integer or Double equal
			// to 0.
			if(!property.getPropertyName().equals("id") && property.isRequiered()) {
				Object valor = getProperty(entity, property.getPropertyName());
				if(valor==null
						|| valor!=null && (property.getDataType().equals(String.class) || property.getDataType().equals(StringBuffer.class)) && valor.toString().length() == 0
						|| valor!=null && (property.getDataType().equals(Integer.class) || property.getDataType().equals(Double.class)) && ((Number)valor).doubleValue() == 0) {
					throw new PersistenceException("La Entidad " + map.getEntityName() + "(" + map.getPublicKey(entity) + "). Falta la propiedad " + property.getFieldName());
				}
			}
		}		

		try {
			// El nuevo guarda el entity si es nuevo
			if(entity.isNew()) {
				persistenceManager.insert(map.getEntityName(), null, getContentValues(entity, map));
				// Marking it stored makes a second store update the row instead of inserting it
				// again.
				entity.setState(Entity.STATE_UPDATE);				
			}
			else {
				persistenceManager.update(map.getEntityName(), getContentValues(entity, map), "id=?", new String[] {entity.getId().toString()});
			}
			
			// Limpiar de cache las listas de la misma entidad
			Iterator<String> it = listEntitiesCache.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				// Matching by prefix also drops lists of any entity whose name starts with this
				// one, e.g. "servicio" clears "serviciodetalle|..." keys.
				if(key.startsWith(map.getEntityName()))
					it.remove();
			}			
			
		} catch (RuntimeException exc) {
			Log.e("PM", MessageFormat.format(ERROR_ACTUALIZAR_DATOS, map.getName(), exc.getMessage()), exc);
			throw new PersistenceException(MessageFormat.format(ERROR_ACTUALIZAR_DATOS, map.getName(), exc.getMessage()), exc);
		}		
	}

	/**
	 * Delete the passed entity
	 * @param map The EntityMapping
	 * @param entity The entity
	 * @throws PersistenceException
	 */
	public void delete(EntityMapping map, Entity entity) throws PersistenceException {
		// A new entity was never written, so there is no row to remove.
		if(entity.isNew()) {
			// No hay que borrar nada
		}
		else {
			int nr = persistenceManager.delete(map.getEntityName(), "id=" + entity.getId(), null);

			if(nr<0) {
				Log.e("PM", MessageFormat.format(ERROR_BORRAR, map.getName()));
				throw new PersistenceException(MessageFormat.format(ERROR_BORRAR, map.getName()));
			}
		}
	}

	/**
	 * Delete the passed entity
	 * @param entityName The entityName
	 * @param entity The entity
	 * @throws PersistenceException
	 */
	public void delete(String entityName, Entity entity) throws PersistenceException {
		delete(getMapping(entityName), entity);
	}
		
	/**
	 * Data commit
	 */
	public void commit() throws PersistenceException {
		try {
			// Commit is called before ending the transaction; ending it is what the rollback path
			// uses on its own.
			persistenceManager.commitTransaction();
			persistenceManager.endTransaction();
		} catch (Exception exc) {
			Log.e("PM",ERROR_GRABAR_BD + exc.getMessage(), exc);
			throw new PersistenceException(ERROR_GRABAR_BD + exc.getMessage(), exc);
		}
	}

	/**
	 * Rollback data
	 */
	public void rollback() {
		// Vaciar de cache
		listEntitiesCache.clear();
		// Both caches are emptied so later reads go back to the database rather than to objects
		// changed inside the abandoned transaction.
		entitiesCache.clear();
		
		persistenceManager.endTransaction();
	}

	/**
	 * Put an entity in the cache
	 * @param entityName
	 * @param entity
	 */
	public void setEntity(String entityName, Entity entity) {		
		entitiesCache.put("|"+entityName+"|"+entity.getId()+"|", entity);
	}

	/**
	 * Get an entity 
	 * @param tipo
	 * @param oid
	 * @return
	 */
	public Entity getEntity(String tipo, Integer oid) {		
		// The oid must not be null. Entity.NULL_OID is never looked up in the database, so an
		// uncached reference to it gives null.
		Entity entity = entitiesCache.get("|"+tipo+"|"+oid+"|");
		if (!oid.equals(Entity.NULL_OID) && entity==null)
			entity = refreshEntity(tipo, oid);
		return entity;
	}

	/**
	 * Refrescar el entity con los valores en la base de datos si existe
	 * @param tipo
	 * @param oid
	 * @return El entity refrescado
	 */
	public Entity refreshEntity(String tipo, Integer oid) {
		Entity entity = null;
		try {
			// Errors are logged and give null, so no half-loaded entity is returned; an entity is
			// cached only after its values load.
			entity = (Entity) getMapping(tipo).getEntityClass().newInstance();
			entity.setWorkspace(this);
			entity.setId(oid);
			entity.setState(Entity.STATE_UPDATE);
			
			Map<String, Object> values = persistenceManager.getEntityValues(getMapping(tipo), oid);
			entity = loadValues(tipo, values, entity);
			setEntity(tipo, entity);
		} catch (Exception exc) {
			Log.e("LoadEntity", "Creando entidad "+tipo, exc);
			entity = null;
		}
		return entity;
	}

	/**
	 * Crear un nuevo Entity para ser agregado
	 * @param tipo El tipo de Entity
	 * @return El Entity nuevo
	 */
	public Entity newEntity(String tipo) {
		Entity entity = null;
		try {	
			entity = (Entity) getMapping(tipo).getEntityClass().newInstance();
			entity.setWorkspace(this);
			// Each call takes a counter value even if the entity is never stored.
			Integer oid = getNewIdContador();
			entity.setId(oid);
			entity.setState(Entity.STATE_NEW);
		} catch (Exception exc) {
			Log.e("newEntity", "Creando entidad "+tipo, exc);
		}
		return entity;
	}
	
	/**
	 * Obtener el ContentValues para la insercción del Entity
	 * @param entity
	 * @param map
	 * @return
	 */
	private ContentValues getContentValues(Entity entity, EntityMapping map) {
		ContentValues cv = new ContentValues();
		
		Iterator<Property> iterator = map.getProperties().iterator();
		while(iterator.hasNext()) {
			Property property = iterator.next();
			if(property.isPersistent()) {
				if(Entity.class.isAssignableFrom(property.getDataType())) {					
					Entity ent = (Entity) getProperty(entity, property.getPropertyName());
					// A missing reference is written as Entity.NULL_OID, which getEntity later
					// turns back into null.
					cv.put(property.getColumnName(), ent==null ? Entity.NULL_OID : ent.getId());
				}
				else if(property.getDataType().isAssignableFrom(String.class)) {
					cv.put(property.getColumnName(), (String)getProperty(entity, property.getPropertyName()));
				}
				else if(property.getDataType().isAssignableFrom(Integer.class)) {
					cv.put(property.getColumnName(), (Integer)getProperty(entity, property.getPropertyName()));
				}
				else if(property.getDataType().isAssignableFrom(Double.class)) {
					cv.put(property.getColumnName(), (Double)getProperty(entity, property.getPropertyName()));
				}
				else if(property.getDataType().isAssignableFrom(Date.class)) {
					// A Date property with size above 10, e.g. 19, is written as "yyyy-MM-dd
					// HH:mm:ss"; size 10 or less keeps only "yyyy-MM-dd"; an unset date as NULL.
					// Types matching no branch are left out of the values.
					if(getProperty(entity, property.getPropertyName()) == null) {
						cv.putNull(property.getColumnName());
					}
					else if(property.getSize()>10) {
						cv.put(property.getColumnName(), DATE_TIME.format((Date)getProperty(entity, property.getPropertyName())));
					}
					else {
						cv.put(property.getColumnName(), SIMPLE_DATE.format((Date)getProperty(entity, property.getPropertyName())));
					}
				}
				else if(property.getDataType().isAssignableFrom(Boolean.class)) 
						 {
					cv.put(property.getColumnName(), (Boolean)getProperty(entity, property.getPropertyName()));
				}
				else if(property.getDataType().isAssignableFrom(StringBuffer.class)){
					cv.put(property.getColumnName(), ((StringBuffer)getProperty(entity, property.getPropertyName())).toString());
				}
			}
		}		
		
		return cv;
	}
		
	/**
	 * Carga de valores a un entity
	 * @param tipo
	 * @param values
	 * @param entity
	 * @return
	 */
	private Entity loadValues(String tipo, Map<String, Object> values, Entity entity) {
		Iterator<Property> iterator = getMapping(tipo).getProperties().iterator();
		while(iterator.hasNext()) {
			Property property = iterator.next();
			if(property.isPersistent()) {
				if(Entity.class.isAssignableFrom(property.getDataType())) {
					// The referenced entity type is the property name in lower case, e.g.
					// "Cliente" loads entity "cliente" from column "id_Cliente".
					setProperty(entity, property.getPropertyName(), 
							getEntity(property.getPropertyName().toLowerCase(), (Integer)values.get(property.getColumnName())));
				}
				else {
					setProperty(entity, property.getPropertyName(), values.get(property.getColumnName()));
				}
			}
		}		
		return entity;
	}
	
	private void setProperty(Entity ent, String nombre, Object valor) {
		ent.set(nombre, valor);
	}

	private Object getProperty(Entity ent, String nombre) {
		return ent.get(nombre);
	}
	
	/**
	 * Obtener el valor actual del contador de objetos
	 * @return el valor actual del contador de objetos
	 */
	private Integer getIdContador() {
		return persistenceManager.getId();
	}

	/**
	 * Obtener el nuevo ID disponible
	 * @return el nuevo ID disponible
	 */
	private Integer getNewIdContador() {
		// If the stored counter is 41, 42 is written back and returned.
		Integer oid = getIdContador() + 1;
		updateOidContador(oid);
		return oid;
	}

	/**
	 * Actualizar el valor del contador de objetos
	 * @param oid
	 */
	private void updateOidContador(Integer oid) {
		ContentValues cv = new ContentValues();
		cv.put("contador", oid);	
		// With no where clause every row of contadoroid receives the new value.
		persistenceManager.update("contadoroid", cv, null, null);
	}
	
}
