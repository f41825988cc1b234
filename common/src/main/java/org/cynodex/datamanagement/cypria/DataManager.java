/*
 * Builds a fluent SQL query for one DataObject subclass and maps the result rows to new instances
 * of that class. The constructor starts a SELECT and fills in the class's default selection. get
 * and getOne run the query on their first call and then return the cached list. count either runs
 * a separate COUNT query or, after execution, returns the cached size.
 */
package org.cynodex.datamanagement.cypria;

import com.codename1.db.Cursor;
import com.codename1.db.Row;
import com.codename1.io.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.fluent.Breakdown;
import org.cynodex.datamanagement.fluent.SQL;

public class DataManager extends SQL<DataManager> {

	private List returnData;
	private boolean isExecuted = false;
	/**
	 * Static, so turning debug on logs the queries of every DataManager, not only this one.
	 */
	private static boolean debug = false;
	private final Class<? extends DataObject> typeParameterClass;

	public DataManager(Class<? extends DataObject> clazz) {
		this.typeParameterClass = clazz;
		SELECT();
		init();
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		DataManager.debug = debug;
	}

	public <E> List<E> get() {
		if (!isExecuted) {
			execute();
		}
		return returnData;
	}

	public <E> E getOne() {
		if (!isExecuted) {
			execute();
		}
		// Returns null for an empty result. The cast to the caller's type is unchecked.
		return returnData.isEmpty() ? null : (E) returnData.get(0);
	}

	/**
	 * Before execution this changes the query selection on this same builder. It returns -1 when
	 * no cursor is returned or the row cannot be read.
	 */
	public int count() {
		if (!isExecuted) {
			COUNT("ID");
			fields.clear();
			Cursor cursor = executeQuery();
			if (cursor != null) {
				try {
					cursor.next();
					return cursor.getRow().getInteger(0);
				} catch (IOException ex) {
					Log.e(ex);
					return -1;
				} finally {
					try {
						cursor.close();
					} catch (IOException ex) {
						Log.e(ex);
					}
				}
			}
		} else {
			return returnData.size();
		}

		return -1;
	}

	private Cursor executeQuery() {
		Breakdown bk = build();
		Cursor cursor;
		try {
			cursor = Cypria.getInstance().executeQuery(bk.getSql(), bk.getParameters());
		} catch (IOException ex) {
			Log.e(ex);
			cursor = null;
		}
		return cursor;
	}

	@Override
	public DataManager WHERE(String column) {
		// The first call opens the WHERE clause and later calls become AND. For example, a second
		// WHERE("NAME") becomes AND with NAME prefixed by this class's table name, while a column
		// that already contains a dot is used as given.
		return where == null ? super.WHERE(column) : column.indexOf('.') == -1 ? super.AND(DataObject.getTableName(typeParameterClass) + '.' + column) : super.AND(column);
	}

	private void execute() {
		returnData = new ArrayList();
		if (debug) {
			Breakdown bk = build();
			Log.p(DataObject.getTableName(typeParameterClass));
			Log.p("------------");
			Log.p(bk.getSql());
			Log.p(Arrays.toString(bk.getParameters()));
			Log.p("------------");
		}
		Cursor cursor = null;
		try {
			cursor = Cypria.getInstance().executeQuery(this);
			// This is set only after the query returns. If executeQuery throws, get returns an
			// empty list and the next call tries again.
			isExecuted = true;
			while (cursor.next()) {
				Row row = cursor.getRow();
				// Each row needs a public no-argument constructor. If instantiation fails, the
				// rows collected so far stay in the result and the query is not run again.
				DataObject dataObject = typeParameterClass.newInstance();
				dataObject.populate(row);
				returnData.add(dataObject);
			}
		} catch (IOException ex) {
			Log.e(ex);
		} catch (InstantiationException ex) {
			Log.e(ex);
		} catch (IllegalAccessException ex) {
			Log.e(ex);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (IOException ex) {
					Log.e(ex);
				}
			}
		}
	}

	private void init() {
		try {
			DataObject.buildDefaultSelect(this, typeParameterClass);
		} catch (InstantiationException ex) {
			Log.e(ex);
		} catch (IllegalAccessException ex) {
			Log.e(ex);
		}
	}
}
