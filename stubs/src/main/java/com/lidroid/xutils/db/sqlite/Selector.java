/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) Selector: the entity class and the WHERE clause of a
 * DbUtils.findFirst / findAll. A second where() is joined with AND.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = where == null ? WhereBuilder.b(columnName, op, value) : where.and(columnName, op, value);
		return this;
	}

	public Selector or(String columnName, String op, Object value) {
		where = where == null ? WhereBuilder.b(columnName, op, value) : where.or(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getWhere() {
		return where == null ? null : where.toString();
	}

	public String[] getWhereArgs() {
		return where == null ? null : where.getArgs();
	}
}
