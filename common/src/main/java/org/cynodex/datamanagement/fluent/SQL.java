package org.cynodex.datamanagement.fluent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent SQL builder. Each call adds one part of a statement; build() turns it into a Breakdown
 * in which every value is a ? parameter.
 *
 * @param <T> the builder type the chained calls return
 */
public class SQL<T extends SQL<T>> {

	private static final String SELECT = "SELECT";
	private static final String DELETE = "DELETE";
	private static final String REPLACE = "REPLACE";
	private static final String CREATE_TABLE = "CREATE TABLE";

	private String command;
	private String table;
	private String countColumn;
	/**
	 * The selected fields, the columns of a REPLACE or the column definitions of a CREATE TABLE.
	 */
	protected final List<String> fields = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	/**
	 * The conditions so far; null until the first WHERE.
	 */
	protected StringBuilder where;
	private final List<Object> whereParameters = new ArrayList<Object>();
	/**
	 * Other builders whose text and parameters are appended after this one's WHERE when it is
	 * built.
	 */
	private final List<SQL> intersects = new ArrayList<SQL>();

	public T SELECT() {
		command = SELECT;
		return self();
	}

	public T SELECT_ALL() {
		command = SELECT;
		fields.add("*");
		return self();
	}

	/**
	 * Selects COUNT(column) ahead of any other selected fields.
	 */
	public T COUNT(String column) {
		command = SELECT;
		countColumn = column;
		return self();
	}

	public T DELETE() {
		command = DELETE;
		return self();
	}

	public T REPLACE() {
		command = REPLACE;
		return self();
	}

	public T INTO(String table) {
		this.table = table;
		return self();
	}

	public T FROM(String table) {
		this.table = table;
		return self();
	}

	public T CREATE_TABLE(String table) {
		command = CREATE_TABLE;
		this.table = table;
		return self();
	}

	/**
	 * A column named ID becomes the integer primary key, so REPLACE works by ID.
	 */
	public T ADD_COLUMN(String name, Class type) {
		fields.add(name + " " + ("ID".equals(name) ? "INTEGER PRIMARY KEY" : columnType(type)));
		return self();
	}

	public T FIELD(String name) {
		fields.add(name);
		return self();
	}

	public T VALUE(Object value) {
		values.add(value);
		return self();
	}

	/**
	 * WHERE must come before AND, OR, IS_NULL or any comparison, because those append to the text
	 * created here.
	 */
	public T WHERE(String column) {
		where = new StringBuilder(column);
		return self();
	}

	/**
	 * The column text is appended as given, so the next call must supply its operator, as in
	 * WHERE("A").EQUAL_TO(1).AND("B").IS_NULL().
	 */
	public T AND(String column) {
		where.append(" AND ").append(column);
		return self();
	}

	public T OR(String column) {
		where.append(" OR ").append(column);
		return self();
	}

	public T EQUAL_TO(Object value) {
		return condition(" = ?", value);
	}

	public T GREATER_THAN(Object value) {
		return condition(" > ?", value);
	}

	public T LIKE(String pattern) {
		return condition(" LIKE ?", pattern);
	}

	public T IS_NULL() {
		where.append(" IS NULL");
		return self();
	}

	/**
	 * Keeps only the rows the other SELECT also returns; both must select the same columns.
	 */
	public T INTERSECT(SQL other) {
		intersects.add(other);
		return self();
	}

	public Breakdown build() {
		Breakdown bk = new Breakdown();
		build(bk);
		return bk;
	}

	/**
	 * Text and parameters go into one Breakdown in the order they are written, so each ? lines up
	 * with the parameter added at the same point. Intersected queries build into the same
	 * Breakdown.
	 */
	private void build(Breakdown bk) {
		if (SELECT.equals(command)) {
			bk.append("SELECT ");
			// doComma is reset before each comma-separated list, so the first item of the list
			// gets no leading comma.
			bk.doComma = false;
			if (countColumn != null) {
				list(bk, "COUNT(" + countColumn + ")");
			}
			for (String field : fields) {
				list(bk, field);
			}
			bk.line(0);
			bk.append("FROM " + table);
			buildWhere(bk);
			// Each intersected query adds its text and its WHERE parameters after this query's,
			// which keeps the parameter order the same as the order of the ? marks.
			for (SQL other : intersects) {
				bk.line(0);
				bk.append("INTERSECT");
				bk.line(0);
				other.build(bk);
			}
		} else if (DELETE.equals(command)) {
			bk.append("DELETE FROM " + table);
			buildWhere(bk);
		} else if (REPLACE.equals(command)) {
			bk.append("REPLACE INTO " + table + " (");
			bk.doComma = false;
			for (String field : fields) {
				list(bk, field);
			}
			bk.append(")");
			bk.line(0);
			bk.append("VALUES (");
			bk.doComma = false;
			// Values pair with fields by position, so VALUE must be called in the same order and
			// number as FIELD.
			for (Object value : values) {
				// A null goes in as NULL, since Breakdown passes parameters on as strings.
				list(bk, value == null ? "NULL" : "?");
				if (value != null) {
					bk.addParameter(value);
				}
			}
			bk.append(")");
		} else if (CREATE_TABLE.equals(command)) {
			bk.append("CREATE TABLE IF NOT EXISTS " + table + " (");
			bk.doComma = false;
			for (String field : fields) {
				list(bk, field);
			}
			bk.append(")");
		}
	}

	/**
	 * Parameters are added only together with the WHERE text. A query without WHERE adds none,
	 * even if values were queued.
	 */
	private void buildWhere(Breakdown bk) {
		if (where != null) {
			bk.line(0);
			bk.append("WHERE " + where);
			for (Object parameter : whereParameters) {
				bk.addParameter(parameter);
			}
		}
	}

	/**
	 * This writes a comma before every item except the first since doComma was last reset. For
	 * example, "A", "B" becomes "A, B".
	 */
	private static void list(Breakdown bk, String item) {
		if (bk.doComma) {
			bk.append(", ");
		}
		bk.append(item);
		bk.doComma = true;
	}

	/**
	 * Each operator ends in ?, and its value is queued in the same order, so the nth ? in the
	 * WHERE text takes the nth queued value.
	 */
	private T condition(String operator, Object value) {
		where.append(operator);
		whereParameters.add(value);
		return self();
	}

	private static String columnType(Class type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == Float.class || type == Double.class) {
			return "REAL";
		}
		// Integer, Long, Short, Boolean (1 or 0) and Date (epoch milliseconds)
		return "INTEGER";
	}

	/**
	 * The cast is unchecked. It holds when each subclass passes itself as T.
	 */
	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}
}
