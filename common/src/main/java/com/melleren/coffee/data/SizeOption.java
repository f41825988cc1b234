/*
 * Declares a cup size row to the Cypria DataObject base: a String Name, a String Description and
 * one link to its Outlet. The overrides return these static lists, NONE for has-many and
 * many-to-many links, and false from remoteUpdate.
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * Cup size offered at an outlet; coffeeAvailableAt matches a coffee's Size against Name.
 */
public class SizeOption extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(String.class, "Description")
                                                                );
    /**
     * Shares its name with the hasOne() method; Java keeps fields and methods apart, so the
     * override below returns this list.
     */
    private static final List<Field> hasOne = Arrays.asList(new Field(Outlet.class, "Outlet"));

    public SizeOption() {
        super(SizeOption.class);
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
