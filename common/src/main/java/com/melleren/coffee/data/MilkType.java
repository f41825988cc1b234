/*
 * Describes a milk option, stored with a name, a description and an optional Outlet link.
 * CoffeeOrder compares a coffee's MilkType against these names unless that MilkType is "No".
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

public class MilkType extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"), 
                                              new Field(String.class, "Description")
                                              );

    private static final List<Field> hasOne = Arrays.asList(new Field(Outlet.class, "Outlet"));
    
    public MilkType() {
        super(MilkType.class);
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
