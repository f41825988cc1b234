/*
 * Describes one coffee type on a menu as a stored data object: name, description, a milk flag and
 * four text fields restricting sweeteners, sizes, extras and milk types, plus an optional Outlet
 * link. CoffeeOrder matches a coffee's Type against this Name when checking where an order can be
 * served.
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

public class CoffeeType extends DataObject {
    
    /**
     * The OnlyAllowThese values are kept as plain strings; nothing here interprets their format.
     */
    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(String.class, "Description"),
                                                                new Field(Boolean.class, "IncludesMilk"),
                                                                new Field(String.class, "OnlyAllowTheseSweetners"),
                                                                new Field(String.class, "OnlyAllowTheseSizes"),
                                                                new Field(String.class, "OnlyAllowTheseExtras"),
                                                                new Field(String.class, "OnlyAllowTheseMilkTypes") 
                                                                );
    /**
     * Outlet.getRelated selects these by OutletID, falling back to rows with a null or zero
     * OutletID.
     */
    private static final List<Field> hasOne = Arrays.asList(new Field(Outlet.class, "Outlet"));

    public CoffeeType() {
        super(CoffeeType.class);
    }

    @Override
    protected List<Field> db() {
        return dataFields;
    }

    @Override
    protected List<Field> hasMany() {
        return NONE;
    }

    @Override
    protected List<Field> hasOne() {
        return hasOne;
    }

    @Override
    protected List<Field> manyMany() {
        return NONE;
    }

    @Override
    protected boolean remoteUpdate() {
        return false;
    }
}
