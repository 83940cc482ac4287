/*
 * Reads an XML stream into a list of workspace entities using Android's SAX element listeners. The
 * constructor fixes the entity name, the root tag and the repeated child tag, and setWorkspace and
 * setInputStream must be called before parse. Each child element starts a new entity and a fresh
 * value map. The text of each mapped property tag goes into that map, and the map is applied to
 * the entity when the child closes. The current entity and map live in instance fields, so every
 * parse on one reader shares them.
 */
package info.jalvorix.servigestion.smart.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import info.jalvorix.servigestion.smart.persist.Entity;
import info.jalvorix.servigestion.smart.persist.Property;
import info.jalvorix.servigestion.smart.persist.Workspace;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class EntityXmlReader {
	
	/**
	 * Expects eight digits, year then month then day, with no separators.
	 */
	protected final static SimpleDateFormat STRING_TO_DATE = new SimpleDateFormat("yyyyMMdd");

	private String entityName;
	Entity entity;
	private String rootElementName;
	private String childElementName;
	private InputStream inputStream;
	private Workspace workspace;
	private Map<String,Object> map;
	
	public EntityXmlReader(String entityName, String rootElementName, String childElementName) {
		this.entityName = entityName;
		this.rootElementName = rootElementName;
		this.childElementName = childElementName;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}
	
    /**
     * Any parse or I/O failure is rethrown unchecked, so callers never receive a partially filled
     * list.
     */
    public List<Entity> parse() {
    	final List<Entity> entities = new ArrayList<Entity>();
        RootElement root = getRootElement(workspace, entities);
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
		return entities; 
    }

	/**
	 * Logs and returns null when the text does not match the pattern, so callers must handle null.
	 */
	protected Date parseStringToDate(String date) {
		Date dResult = null;
		try {
			dResult = STRING_TO_DATE.parse(date);
		} catch (ParseException e) {
			Log.e("Parse Date", "Error al parsear la fecha "+date);
		}
		return dResult;
	}
	
    private RootElement getRootElement(final Workspace workspace, final List<Entity> entities) {
    	RootElement root = new RootElement(rootElementName);
        Element item = root.getChild(childElementName);
        item.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attrs) {
				entity = workspace.newEntity(entityName);
				map = new HashMap<String, Object>();
			}
        });
        item.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// Only tags present in this child are in the map, and every value is the raw
				// element text as a String.
				entity.set(map);
				entities.add(entity);
			}
        });
        
        Iterator<Property> iterator = workspace.getMapping(entityName).getProperties().iterator();
        while (iterator.hasNext()) {
        	Property property = iterator.next();
        	// Listeners exist only for mapped properties, so any other tag inside a child is
        	// ignored.
        	item.getChild(property.getPropertyName()).setEndTextElementListener(new EndTextElementListener(property.getPropertyName()));
        	// Also accept the lowercase form of the tag name
        	if(!property.getPropertyName().equals(property.getPropertyName().toLowerCase()))
        		item.getChild(property.getPropertyName().toLowerCase()).setEndTextElementListener(new EndTextElementListener(property.getPropertyName()));
        }
        
        return root;
    }

	protected class EndTextElementListener implements android.sax.EndTextElementListener {
		
		String propertyName;
		
		public EndTextElementListener(String propertyName) {
			this.propertyName = propertyName;
		}
		
		@Override
		public void end(String body) {
			// If a tag repeats within one child, the later text replaces the earlier.
			map.put(propertyName, body);
		}
		
	}
}
