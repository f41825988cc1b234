package com.melleren.coffee.data.foodordering;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * An option of a food type, e.g. "Bread", with the choices offered for it.
 */
public class FoodOption extends DataObject {

    /**
     * Name is the key a Food stores before '=' in Options. It must be non-empty and contain
     * neither '=' nor ';' to read back.
     */
    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(Boolean.class, "Optional")
                                                                );
    private static final List<Field> hasOne = Arrays.asList(new Field(FoodType.class, "FoodType"));

    /**
     * Choices are the values a customer can pick from for this option.
     */
    private static final List<Field> hasMany = Arrays.asList(new Field(FoodChoice.class, "Choices"));

    public FoodOption() {
        super(FoodOption.class);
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

    /**
     * An optional option may be left as "None"; a null flag counts as required.
     */
    public boolean optional() {
        Boolean optional = (Boolean) getField("Optional");
        return optional != null && optional;
    }
}
