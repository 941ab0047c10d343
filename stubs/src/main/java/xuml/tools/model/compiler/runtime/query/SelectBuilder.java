// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.Attribute.PersistentAttributeType;
import javax.persistence.metamodel.Bindable;
import javax.persistence.metamodel.ManagedType;
import javax.persistence.metamodel.Metamodel;
import javax.persistence.metamodel.SingularAttribute;

import xuml.tools.model.compiler.runtime.Info;

/**
 * Selects the entities of a class that match a where expression.
 */
public class SelectBuilder<T> {

	private final BooleanExpression<T> where;
	private Class<T> entityClass;
	private Info info;

	public SelectBuilder(BooleanExpression<T> where) {
		this.where = where;
	}

	public SelectBuilder<T> entityClass(Class<T> entityClass) {
		this.entityClass = entityClass;
		return this;
	}

	public SelectBuilder<T> info(Info info) {
		this.info = info;
		return this;
	}

	/**
	 * Runs in the current entity manager when one is bound, else in a temporary one.
	 */
	public List<T> many() {
		EntityManager current = info.getCurrentEntityManager();
		EntityManager em = current != null ? current : info.getEntityManagerFactory().createEntityManager();
		try {
			Map<String, String> joins = new LinkedHashMap<String, String>();
			List<String> conditions = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			int count = where == null ? 0 : where.fields.size();
			for (int i = 0; i < count; i++) {
				Class<?>[] type = new Class<?>[1];
				conditions.add(resolve(em.getMetamodel(), where.fields.get(i).path, joins, type) + " = ?" + (i + 1));
				values.add(convert(where.values.get(i), type[0]));
			}
			StringBuilder from = new StringBuilder(entityClass.getName() + " e");
			for (Map.Entry<String, String> join : joins.entrySet())
				from.append(" join ").append(join.getKey()).append(' ').append(join.getValue());
			String jpql = "select " + (joins.isEmpty() ? "" : "distinct ") + "e from " + from
					+ (count == 0 ? "" : " where " + String.join(" and ", conditions));
			TypedQuery<T> query = em.createQuery(jpql, entityClass);
			for (int i = 0; i < count; i++)
				query.setParameter(i + 1, values.get(i));
			return query.getResultList();
		} finally {
			if (current == null)
				em.close();
		}
	}

	/**
	 * Follows the path segment by segment from alias e, joining each relationship on the way once,
	 * so that all conditions through it hold for the same related entity, and looking a name that
	 * an entity lacks up in that entity's embedded id. The last attribute's type goes into
	 * valueType[0].
	 */
	private String resolve(Metamodel metamodel, String path, Map<String, String> joins, Class<?>[] valueType) {
		ManagedType<?> type = metamodel.managedType(entityClass);
		String alias = "e";
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length; i++) {
			Attribute<?, ?> attribute = attribute(type, names[i]);
			if (attribute == null) {
				for (SingularAttribute<?, ?> id : type.getSingularAttributes())
					if (id.isId()) {
						alias += "." + id.getName();
						type = metamodel.managedType(id.getJavaType());
					}
				attribute = attribute(type, names[i]);
			}
			if (attribute.isAssociation() && i < names.length - 1) {
				String joined = alias + "." + names[i];
				if (!joins.containsKey(joined))
					joins.put(joined, "j" + joins.size());
				alias = joins.get(joined);
			} else
				alias += "." + names[i];
			valueType[0] = attribute.getJavaType();
			if (attribute.getPersistentAttributeType() != PersistentAttributeType.BASIC)
				type = metamodel.managedType(((Bindable<?>) attribute).getBindableJavaType());
		}
		return alias;
	}

	/**
	 * A number given for a numeric attribute of another number type is converted to that type, and
	 * a string given for a date attribute is read as an ISO date (yyyy-MM-dd).
	 */
	private static Object convert(Object value, Class<?> type) {
		if (value instanceof String && type == java.util.Date.class)
			return java.sql.Date.valueOf((String) value);
		if (!(value instanceof Number) || type.isInstance(value))
			return value;
		if (type == Integer.class)
			return ((Number) value).intValue();
		if (type == Double.class)
			return ((Number) value).doubleValue();
		return value;
	}

	private static Attribute<?, ?> attribute(ManagedType<?> type, String name) {
		for (Attribute<?, ?> attribute : type.getAttributes())
			if (attribute.getName().equals(name))
				return attribute;
		return null;
	}
}
