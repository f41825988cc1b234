/*
 * Declares a stamp row to the Cypria DataObject base: a Boolean Redeemed flag and one-to-one links
 * to the Member and to the Card it sits on. The overrides return these static lists, NONE for
 * has-many and many-to-many links, and true from remoteUpdate.
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * One stamp on a member's card; Redeemed is set once the card it filled has been redeemed.
 */
public class Stamp extends DataObject {

    /**
     * A Boolean object, so a row may hold null as well as true or false.
     */
    private static final List<Field> dataFields = Arrays.asList(new Field(Boolean.class, "Redeemed"));

    private static final List<Field> has_one = Arrays.asList(new Field(Member.class, "Member"),
                                                             new Field(Card.class, "Card")
                                                             );

    public Stamp() {
        super(Stamp.class);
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
