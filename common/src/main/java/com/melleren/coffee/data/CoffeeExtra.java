/*
 * Declares an extra row to the Cypria DataObject base. It has a String Type, an Integer Count and
 * two one-to-one links, to Member and to Coffee. The constructor passes its own class to the base,
 * and the overrides return these static lists. Has-many and many-to-many links are NONE, and
 * remoteUpdate returns true.
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * An extra on an ordered coffee; Type names an ExtraType and Count says how many.
 */
public class CoffeeExtra extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Type"),
                                                                new Field(Integer.class, "Count")
                                                                );

    /**
     * Two links, so each extra row refers to both its member and the coffee it belongs to.
     */
    private static final List<Field> has_one = Arrays.asList(new Field(Member.class, "Member"),
                                                             new Field(Coffee.class, "Coffee")
                                                             );

    public CoffeeExtra() {
        super(CoffeeExtra.class);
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
        return true;
    }
}
