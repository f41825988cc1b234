/*
 * Declares a food type row to the Cypria DataObject base: a String Name, a String Description, a
 * link to its Outlet and a has-many list of FoodOption rows. Each FoodOption links back to its
 * FoodType. Food.checkAvailable passes this class to Coffee.offered to test a Type name against an
 * outlet. remoteUpdate returns false.
 */
package com.melleren.coffee.data.foodordering;

import com.melleren.coffee.data.Outlet;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * Food type offered at an outlet, with the options a customer picks choices for.
 */
public class FoodType extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(String.class, "Description")
                                                                );
    private static final List<Field> hasOne = Arrays.asList(new Field(Outlet.class, "Outlet"));

    private static final List<Field> hasMany = Arrays.asList(new Field(FoodOption.class, "Options"));

    public FoodType() {
        super(FoodType.class);
    }

    @Override
    protected List<Field> db() {
        return dataFields;
    }

    @Override
    protected List<Field> hasMany() {
        return hasMany;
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
