/*
 * Describes one property of a data object by its Java class and name, and converts between that
 * description and stored values. getValueFrom picks the Row getter that matches the class, and
 * getDefault supplies a starting value for the same set of classes; each falls back to another
 * path for any class not listed. Two fields are equal when both name and class are equal, which
 * keeps equals consistent with the product-based hashCode.
 */
package org.cynodex.datamanagement.cypria;

import com.codename1.db.Row;

import java.io.IOException;
import java.util.Date;

/**
 * Class to store information on properties of a dataObject
 *
 */
public class Field{
	final private Class type;
	final private String name;

	public Field(Class type,String name){
		this.type = type;
        this.name = name;
	}

	public Class getType(){
		return type;
	}

	public String getName(){
		return name;
	}

    @Override
    public int hashCode() {
        // Multiplies the two hashes, so equal fields give equal products; int overflow just wraps.
        return name.hashCode()*type.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Field other = (Field) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        return this.type == other.type || (this.type != null && this.type.equals(other.type));
    }

    /**
     * Get the value of this field from a SQL data source
     * @param r The row to load from
     * @param index the index of the column to load
     * @return the loaded value
     */
    public Object getValueFrom(Row r, int index) throws IOException{
        Object o;
        // Dispatches on the declared class: Date columns are read as epoch milliseconds, Boolean
        // columns as integers where any nonzero value such as 2 gives true, a null String becomes
        // the empty string, and any unlisted class is read as a string.
        if (this.getType().equals(Integer.class)){
            o = r.getInteger(index);
        }else if (this.getType().equals(Float.class)){
            o = r.getFloat(index);
        }else if(this.getType().equals(String.class)){
            o = r.getString(index);
            if (o == null){
                o = "";
            }
        }else if(this.getType().equals(Double.class)){
            o = r.getDouble(index);
        }else if(this.getType().equals(Long.class)){
            o = r.getLong(index);
        }else if(this.getType().equals(Short.class)){
            o = r.getShort(index);
        }else if(this.getType().equals(Date.class)){
            long t = r.getLong(index);
            o = new Date(t);
        }else if(this.getType().equals(Boolean.class)){
            int t = r.getInteger(index);
            o = (t != 0);
        }else {
            o = r.getString(index);
        }


        return o;
    }

    /**
     * Get a default value for this field
     * @return the default value
     */
    public Object getDefault() throws InstantiationException, IllegalAccessException {
        // Zero, false, the empty string or the epoch Date for the known classes; any other class
        // is built through its no-argument constructor, which is where the declared exceptions
        // come from.
        return this.getType().equals(Integer.class) ? 0
                :this.getType().equals(Float.class) ? 0f
                :this.getType().equals(String.class) ? ""
                :this.getType().equals(Double.class) ? 0d
                :this.getType().equals(Long.class) ? 0l
                :this.getType().equals(Short.class) ? (short)0
                :this.getType().equals(Date.class) ? new Date(0l)
                :this.getType().equals(Boolean.class) ? false
                :this.getType().newInstance();
    }
}
