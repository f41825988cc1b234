/*
 * Declares a reward program row to the Cypria DataObject base: a String Name, an Integer
 * StampsRequired and a single link to its Outlet. The overrides return these static lists, NONE
 * for has-many and many-to-many links. remoteUpdate returns false, as it does for the other
 * outlet-side types SizeOption and SweetnerType.
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * Reward program of an outlet; StampsRequired is the number of stamps that fill a card.
 */
public class RewardProgram extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(Integer.class, "StampsRequired")
                                                                );

    private static final List<Field> has_one = Arrays.asList(new Field(Outlet.class, "Outlet"));

    public RewardProgram() {
        super(RewardProgram.class);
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
        return has_one;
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
