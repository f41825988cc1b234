/*
 * Declares a food choice row to the Cypria DataObject base: a String Name, a String Description
 * and one link to the FoodOption it belongs to. It is the other end of FoodOption's has-many
 * Choices list. The overrides return these lists, NONE for has-many and many-to-many links, and
 * false from remoteUpdate.
 */
package com.melleren.coffee.data.foodordering;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * One choice of a food option, e.g. "Rye" for "Bread".
 */
public class FoodChoice extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(String.class, "Description")
                                                                );
    private static final List<Field> hasOne = Arrays.asList(new Field(FoodOption.class, "FoodOption"));

    public FoodChoice() {
        super(FoodChoice.class);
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
