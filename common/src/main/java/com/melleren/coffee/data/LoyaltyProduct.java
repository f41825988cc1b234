/*
 * Describes a loyalty product, stored with a name, a reward description and a short code and
 * linked to one RewardProgram. It declares no child collections or many-to-many links, and returns
 * false from remoteUpdate.
 */
package com.melleren.coffee.data;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

public class LoyaltyProduct extends DataObject {
    
    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(String.class, "RewardDescription"),
                                                                new Field(String.class, "ShortCode")
                                                                );

    /**
     * Its single link goes to a RewardProgram, not directly to an Outlet.
     */
    private static final List<Field> has_one = Arrays.asList(new Field(RewardProgram.class, "RewardProgram"));
    
    public LoyaltyProduct() {
        super(LoyaltyProduct.class);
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
