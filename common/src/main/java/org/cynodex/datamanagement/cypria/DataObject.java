package org.cynodex.datamanagement.cypria;

import com.codename1.db.Cursor;
import com.codename1.db.Row;
import com.codename1.io.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.cynodex.datamanagement.cypria.exceptions.DatabaseException;
import org.cynodex.datamanagement.cypria.exceptions.InvalidFieldNameError;
import org.cynodex.datamanagement.cypria.exceptions.InvalidValueTypeError;
import org.cynodex.datamanagement.fluent.SQL;

/**
 * Base of every stored class: one table per class, named after the class, holding the standard
 * columns, the class's db fields and a NameID column for each has-one. A has-many is found through
 * the child's has-one of this class's type, and a many-many is kept in an Owner_Relation table.
 * New rows get a negative ID until the server gives them a real one.
 */
public abstract class DataObject {

	/**
	 * Shared fixed-size empty list for subclasses with no fields of a kind; adding to it throws
	 * UnsupportedOperationException.
	 */
	protected static final List<Field> NONE = Arrays.<Field>asList();
	private static final List<Field> STANDARD = Arrays.asList(new Field(Integer.class, "ID"),
	                                                          new Field(Long.class, "Created"),
	                                                          new Field(Long.class, "LastEdited"),
	                                                          new Field(String.class, "ClassName"),
	                                                          new Field(String.class, "Hash"),
	                                                          new Field(Boolean.class, "Synced"));
	private static final Random RANDOM = new Random();

	private final Class<? extends DataObject> type;
	private final Map<String, FieldValue> values = new HashMap<String, FieldValue>();
	/**
	 * Built once per instance on first use, so db() and hasOne() must return the same fields for
	 * the object's whole life.
	 */
	private List<Field> columns;

	public DataObject(Class<? extends DataObject> type) {
		this.type = type;
	}

	protected abstract List<Field> db();

	protected abstract List<Field> hasOne();

	protected abstract List<Field> hasMany();

	protected abstract List<Field> manyMany();

	/**
	 * Whether local changes to this class are sent to the server.
	 */
	protected abstract boolean remoteUpdate();

	public static String getTableName(Class<? extends DataObject> cls) {
		String name = cls.getSimpleName();
		// Keeps only the part after the last dot, so "a.B" gives "B".
		if (name.indexOf('.') != -1) {
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		return name;
	}

	String pluralName() {
		return getTableName(type);
	}

	List<Field> inheritedDB() {
		return db();
	}

	List<Field> inheritedHasOne() {
		return hasOne();
	}

	List<Field> inheritedManyMany() {
		return manyMany();
	}

	/**
	 * The table's columns in the order they are selected: the standard ones, the db fields, then
	 * an Integer NameID for each has-one.
	 */
	private List<Field> columns() {
		if (columns == null) {
			columns = new ArrayList<Field>(STANDARD);
			columns.addAll(inheritedDB());
			for (Field f : inheritedHasOne()) {
				columns.add(new Field(Integer.class, f.getName() + "ID"));
			}
		}
		return columns;
	}

	/**
	 * The standard, db and has-one fields.
	 */
	public List<Field> getFields() {
		List<Field> result = new ArrayList<Field>(STANDARD);
		result.addAll(inheritedDB());
		result.addAll(inheritedHasOne());
		return result;
	}

	public Field getFieldByName(String name) {
		// Columns are searched first, so a column wins over a relation of the same name. A
		// has-one's NameID column is found here as a column.
		for (List<Field> list : Arrays.asList(columns(), inheritedHasOne(), hasMany(), inheritedManyMany())) {
			Field f = find(list, name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static Field find(List<Field> fields, String name) {
		for (Field f : fields) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A column's value (Date fields as epoch milliseconds), the related object of a has-one (or
	 * null), or the current list of a has-many or many-many.
	 */
	public Object getField(String name) {
		Field f = find(inheritedHasOne(), name);
		if (f != null) {
			// Reads the has-one's own NameID column through the column branch. An ID of 0 counts
			// as no relation, the same as null.
			Integer id = (Integer) getField(name + "ID");
			return id == null || id == 0 ? null : new DataManager(f.getType()).WHERE("ID").EQUAL_TO(id).getOne();
		}
		f = find(hasMany(), name);
		if (f != null) {
			return getChildren(f);
		}
		f = find(inheritedManyMany(), name);
		if (f != null) {
			return getRelated(f);
		}
		if (find(columns(), name) == null) {
			throw new InvalidFieldNameError(getTableName(type) + " has no field " + name);
		}
		FieldValue value = values.get(name);
		return value == null ? null : value.getValue();
	}

	/**
	 * Sets a column, or a has-one from a DataObject (or null). Nothing is stored until write().
	 */
	public void setValue(String name, Object value) {
		Field f = find(inheritedHasOne(), name);
		if (f != null) {
			if (value != null && !f.getType().isInstance(value)) {
				throw new InvalidValueTypeError();
			}
			// Stores only the related object's ID. If that object was never written and has no ID,
			// the relation is stored as null.
			setValue(name + "ID", value == null ? null : ((DataObject) value).getField("ID"));
			return;
		}
		f = find(columns(), name);
		if (f == null) {
			throw new InvalidFieldNameError(getTableName(type) + " has no field " + name);
		}
		// A Date column also accepts a Long of epoch milliseconds, the form getField returns.
		if (value != null && !f.getType().isInstance(value)
		        && !(f.getType() == Date.class && value instanceof Long)) {
			throw new InvalidValueTypeError();
		}
		values.put(name, new FieldValue(value, f.getType(), name));
	}

	private List<DataObject> getChildren(Field hasMany) {
		Object id = getField("ID");
		Class<? extends DataObject> childType = hasMany.getType();
		if (id != null) {
			try {
				// Needs a public no-arg constructor on the child class. Only the child's first
				// has-one of this class's type is used.
				for (Field f : childType.newInstance().inheritedHasOne()) {
					if (f.getType() == type) {
						return new DataManager(childType).WHERE(f.getName() + "ID").EQUAL_TO(id).get();
					}
				}
			} catch (InstantiationException ex) {
				Log.e(ex);
			} catch (IllegalAccessException ex) {
				Log.e(ex);
			}
		}
		// An object with no ID, or a child with no matching has-one, gives an empty list.
		return new ArrayList<DataObject>();
	}

	private String joinTable(Field manyMany) {
		return getTableName(type) + "_" + manyMany.getName();
	}

	private List<DataObject> getRelated(Field manyMany) {
		List<DataObject> result = new ArrayList<DataObject>();
		Class<? extends DataObject> other = manyMany.getType();
		Cursor c = null;
		try {
			c = Cypria.getInstance().executeQuery(new SQL().SELECT().FIELD(getTableName(other) + "ID").FROM(joinTable(manyMany))
			                                               .WHERE(getTableName(type) + "ID").EQUAL_TO(getField("ID")));
			while (c.next()) {
				// Runs one query per related ID. IDs whose row is gone are skipped.
				Object o = new DataManager(other).WHERE("ID").EQUAL_TO(c.getRow().getInteger(0)).getOne();
				if (o != null) {
					result.add((DataObject) o);
				}
			}
		} catch (IOException ex) {
			Log.e(ex);
		} finally {
			close(c);
		}
		return result;
	}

	/**
	 * Adds o to a many-many relation; the change goes to the server with this object.
	 */
	public void add(String field, DataObject o) {
		Field f = manyManyField(field);
		execute(new SQL().REPLACE().INTO(joinTable(f)).FIELD(getTableName(type) + "ID").VALUE(getField("ID"))
		                 .FIELD(getTableName(f.getType()) + "ID").VALUE(o.getField("ID")));
		// write() bumps LastEdited and clears Synced, so the relation change is sent along with
		// this object.
		write();
	}

	public void remove(String field, DataObject o) {
		Field f = manyManyField(field);
		execute(new SQL().DELETE().FROM(joinTable(f)).WHERE(getTableName(type) + "ID").EQUAL_TO(getField("ID"))
		                 .AND(getTableName(f.getType()) + "ID").EQUAL_TO(o.getField("ID")));
		write();
	}

	private Field manyManyField(String name) {
		Field f = find(inheritedManyMany(), name);
		if (f == null) {
			throw new InvalidFieldNameError(getTableName(type) + " has no many-many " + name);
		}
		return f;
	}

	/**
	 * Stores this object (REPLACE by ID) as changed locally. A new object gets a negative ID
	 * (unless one was set), which the server maps to a real one, and its Created, ClassName and
	 * Hash.
	 */
	public void write() {
		long now = System.currentTimeMillis();
		// The ID is assigned before the Created check, so an object given an ID by hand still gets
		// Created, ClassName and Hash.
		if (getField("ID") == null) {
			setValue("ID", newID());
		}
		if (getField("Created") == null) {
			setValue("Created", now);
			setValue("ClassName", getTableName(type));
			// The time in hex followed by a random non-negative long in hex. The mask clears the
			// sign bit so no "-" appears. With now = 255 it starts with "ff".
			setValue("Hash", Long.toString(now, 16) + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 16));
		}
		setValue("LastEdited", now);
		setValue("Synced", false);
		SQL sql = new SQL().REPLACE().INTO(getTableName(type));
		for (Field f : columns()) {
			sql.FIELD(f.getName()).VALUE(getField(f.getName()));
		}
		execute(sql);
	}

	private int newID() {
		Cursor c = null;
		try {
			c = Cypria.getInstance().executeQuery(new SQL().SELECT().FIELD("MIN(ID)").FROM(getTableName(type)));
			c.next();
			// Stays below both the smallest ID and zero. A MIN of 5 gives -1, and a MIN of -3
			// gives -4.
			return Math.min(c.getRow().getInteger(0), 0) - 1;
		} catch (IOException ex) {
			throw new DatabaseException(ex.getMessage());
		} finally {
			close(c);
		}
	}

	/**
	 * Removes this object and records it in the Deleted table, so the server deletes it too.
	 */
	public void delete() {
		// ClassName, Hash and ID are recorded while the row still exists in this object.
		execute(new SQL().REPLACE().INTO("Deleted").FIELD("ClassName").VALUE(getField("ClassName"))
		                 .FIELD("Hash").VALUE(getField("Hash")).FIELD("ObjectID").VALUE(getField("ID")));
		rawDelete();
	}

	/**
	 * Removes this object locally only.
	 */
	void rawDelete() {
		rawDelete(type, (Integer) getField("ID"));
	}

	static void rawDelete(Class<? extends DataObject> cls, Integer id) {
		execute(new SQL().DELETE().FROM(getTableName(cls)).WHERE("ID").EQUAL_TO(id));
	}

	/**
	 * The REPLACE for a row from the server (column name to text). Unknown columns are ignored
	 * and the row is marked synced.
	 */
	SQL rawWrite(Map row) {
		SQL sql = new SQL().REPLACE().INTO(getTableName(type));
		for (Field f : columns()) {
			String value = (String) row.get(f.getName());
			// A Synced value from the server is ignored. The row is always marked synced below.
			if (value != null && !"Synced".equals(f.getName())) {
				sql.FIELD(f.getName()).VALUE(fromText(f.getType(), value));
			}
		}
		return sql.FIELD("Synced").VALUE(true);
	}

	private static Object fromText(Class type, String value) {
		if (type == String.class) {
			return value;
		}
		// For non-String types, empty text becomes null. A String column keeps "".
		if (value.length() == 0) {
			return null;
		}
		if (type == Boolean.class) {
			return "1".equals(value) || "true".equalsIgnoreCase(value);
		}
		// the column's numeric type converts the text
		return value;
	}

	/**
	 * Reads a row selected by buildDefaultSelect.
	 */
	void populate(Row row) throws IOException {
		int index = 0;
		for (Field f : columns()) {
			// The index follows the columns() order, which buildDefaultSelect also uses.
			// Reordering columns() changes both together.
			values.put(f.getName(), new FieldValue(f.getValueFrom(row, index), f.getType(), f.getName()));
			index++;
		}
	}

	/**
	 * Selects this class's columns, table-qualified, from its table.
	 */
	static void buildDefaultSelect(DataManager dm, Class<? extends DataObject> type) throws InstantiationException, IllegalAccessException {
		String table = getTableName(type);
		// Instantiated only to read its columns, so it needs a public no-arg constructor.
		DataObject obj = type.newInstance();
		for (Field f : obj.columns()) {
			dm.FIELD(table + "." + f.getName());
		}
		dm.FROM(table);
	}

	/**
	 * Creates the class's table and its many-many tables.
	 */
	void createTable() {
		SQL sql = new SQL().CREATE_TABLE(getTableName(type));
		for (Field f : columns()) {
			sql.ADD_COLUMN(f.getName(), f.getType());
		}
		execute(sql);
		for (Field f : inheritedManyMany()) {
			// With table A and a many-many "Tags" of type Tag, this creates table A_Tags with
			// columns ID, AID and TagID.
			execute(new SQL().CREATE_TABLE(joinTable(f)).ADD_COLUMN("ID", Integer.class)
			                 .ADD_COLUMN(getTableName(type) + "ID", Integer.class)
			                 .ADD_COLUMN(getTableName(f.getType()) + "ID", Integer.class));
		}
	}

	Map asMap() {
		Map result = new HashMap();
		for (Field f : columns()) {
			result.put(f.getName(), getField(f.getName()));
		}
		return result;
	}

	private static void execute(SQL sql) {
		try {
			Cypria.getInstance().execute(sql);
		} catch (IOException ex) {
			// An IOException is rethrown unchecked as a DatabaseException that carries only its
			// message.
			throw new DatabaseException(ex.getMessage());
		}
	}

	private static void close(Cursor c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ex) {
				Log.e(ex);
			}
		}
	}

	/**
	 * Equal when of the same class with the same ID.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Object id = getField("ID");
		// An object without an ID equals only itself.
		return id != null && id.equals(((DataObject) obj).getField("ID"));
	}

	@Override
	public int hashCode() {
		Object id = getField("ID");
		// The hash changes once write() assigns an ID. An object put in a hashed collection before
		// writing can't be found there afterwards.
		return id == null ? super.hashCode() : type.hashCode() * 31 + id.hashCode();
	}
}
