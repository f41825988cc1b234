/*
 * Describes an extra that can be added to a coffee: a name, description, a numeric OnlyOneGroup, a
 * Singular flag and an optional Outlet link. CoffeeOrder accepts an extra at an outlet only if the
 * extra's Type equals the Name of one of these rows.
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

public class ExtraType extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(String.class, "Description"),                                                                
                                                                new Field(Integer.class, "OnlyOneGroup"),
                                                                new Field(Boolean.class, "Singular")
                                                                );

    /**
     * Lets Outlet.getRelated narrow extras to one outlet, with outlet-less rows used when the
     * outlet has none.
     */
    private static final List<Field> hasOne = Arrays.asList(new Field(Outlet.class, "Outlet"));
    
    public ExtraType() {
        super(ExtraType.class);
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
