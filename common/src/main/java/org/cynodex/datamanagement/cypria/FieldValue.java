package org.cynodex.datamanagement.cypria;

import java.util.Date;

/**
 * Class the store the propert name, type and value of a field
 */
public class FieldValue extends Field {

	final private Object value;

	public FieldValue(Object value,Class type,String name) {
		super(type,name);
		this.value = value;
	}

	/**
	 * Dates come back as epoch milliseconds, matching how Field reads them from a row, so callers
	 * get a storable value.
	 */
	public Object getValue() {
		Object obj = value;
		if (value != null && value.getClass().equals(Date.class)){
			obj = ((Date)value).getTime();
		}
		return obj;
	}

	public String toString(){
		return this.getName() + " " + this.getType() + " " + this.getValue();
	}
}
