package info.jalvorix.servigestion.smart.persist;

public class EntityUtils {

	/**
	 * Two nulls are equal; otherwise the first entity's equals decides.
	 */
	public static boolean equals(Entity ent1, Entity ent2) {
		return (ent1 != null && ent1.equals(ent2)) || (ent1 == null && ent2 == null);
	}

	/**
	 * Devuelve el nombre completo de la clase de mapping de la entidad.
	 * 
	 * @param clazz
	 *                clase de la entidad.
	 * @return el nombre.
	 */
	public static String getMappingClassName(Class clazz) {
		return getEntityClassName(clazz) + "Mapping";
	}
	
	/**
	 * Devuelve el nombre completo de la clase de la entidad.
	 * 
	 * @param clazz
	 *                clase de la entidad.
	 * @return el nombre.
	 */
	public static String getEntityClassName(Class clazz) {
		String className = clazz.getName();
		if (className.endsWith("Impl")) {
			// Drops a trailing "Impl": "x.FooImpl" gives "x.Foo", whose mapping class is
			// "x.FooMapping".
			className = className.substring(0,
					className.length() - 4);
		}
		return className;
	}
}
