/*
 * A list view over one entity type whose ids are loaded lazily, either by selection and order or
 * by raw SQL, and whose elements are fetched from the workspace one at a time. Adding, setting and
 * removing write through the workspace and drop the cached ids, so the next read reloads them.
 */
package info.jalvorix.servigestion.smart.persist;

import android.util.Log;

import java.util.AbstractList;
import java.util.List;

public class ListEntities extends AbstractList<Entity> {

	private Workspace ws;

	private EntityMapping map;

	private String sql;

	private String selection;

	private String order;

	private List<Integer> oids = null;

	public ListEntities(Workspace ws, EntityMapping map, String sql) {
		this.ws = ws;
		this.map = map;
		this.sql = sql;
	}

	public ListEntities(Workspace ws, EntityMapping map, String selection,
			String order) {
		this.ws = ws;
		this.map = map;
		this.selection = selection;
		this.order = order;
	}

	@Override
	public Entity get(int index) {
		return ws.getEntity(map.getEntityName(), getOids().get(index));
	}

	@Override
	public boolean add(Entity entity) {
		boolean added = false;
		try {
			ws.store(map, entity);
			oids = null;
			added = true;
		} catch (PersistenceException exc) {
			Log.e(getClass().getName(), "Error al insertar", exc);
		}
		return added;
	}

	@Override
	public Entity set(int location, Entity entity) {
		try {
			ws.store(map, entity);
			oids = null;
		} catch (PersistenceException exc) {
			Log.e(getClass().getName(), "Error al actualizar", exc);
			entity = null;
		}
		return entity;
	}

	@Override
	public Entity remove(int location) {
		// Loads the element first so it can be returned after deletion.
		Entity entity = get(location);
		if (!remove(entity)) {
			entity = null;
		}
		return entity;
	}

	@Override
	public boolean remove(Object entity) {
		boolean removed = false;
		try {
			ws.delete(map, (Entity) entity);
			oids = null;
			removed = true;
		} catch (PersistenceException exc) {
			Log.e(getClass().getName(), "Error al borrar", exc);
		}
		return removed;
	}

	@Override
	public int size() {
		return getOids().size();
	}

	public void reinitialite() {
		oids = null;
		oids = getOids();
	}

	private List<Integer> getOids() {

		if (oids == null) {
			// The raw SQL constructor leaves sql non-null, which picks the SQL query over
			// selection and order.
			if (sql == null) {
				oids = ws.getOidsEntities(map, selection, order);
			} else {
				oids = ws.getOidsEntities(sql);
			}
		}
		return oids;
	}
}
