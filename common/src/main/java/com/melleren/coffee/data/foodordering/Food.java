package com.melleren.coffee.data.foodordering;

import com.codename1.io.Util;
import com.codename1.ui.Container;
import com.melleren.coffee.data.Coffee;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.Member;
import com.melleren.coffee.data.Outlet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

import userclasses.StateMachine;

/**
 * One food item of an order. Type names a FoodType; Options holds the chosen choice of each of
 * the type's options as "option=choice;option2=choice2".
 */
public class Food extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Type"),
                                                                new Field(String.class, "Name"),
                                                                new Field(String.class, "Note"),
                                                                new Field(Integer.class, "Count"),
                                                                new Field(String.class, "Options")
                                                                );

    private static final List<Field> has_one = Arrays.asList(new Field(Member.class, "Member"),
                                                             new Field(CoffeeOrder.class, "Order")
                                                             );

    public Food() {
        super(Food.class);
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

    /**
     * Option name to choice name; empty when nothing is stored.
     */
    public Map<String, String> getOptions() {
        Map<String, String> options = new HashMap<String, String>();
        String stored = (String) getField("Options");
        if (stored != null && !"".equals(stored)) {
            // Only the first '=' splits an entry, so a choice containing '=' survives. A name or
            // choice containing ';' does not read back intact.
            for (String entry : Util.split(stored, ";")) {
                int eq = entry.indexOf('=');
                // eq > 0 drops entries with no '=' and entries with an empty option name.
                if (eq > 0) {
                    options.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        return options;
    }

    /**
     * Entries follow the map's iteration order. An empty map stores "", which getOptions reads
     * back as an empty map; a null map throws.
     */
    public void setOptions(Map<String, String> options) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : options.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        setValue("Options", sb.toString());
    }

    /**
     * Returns null when the outlet offers this item's Type, otherwise the Type; like
     * CoffeeOrder.foodAvailableAt, a null outlet falls back to the outlet-wide food types.
     */
    public String checkAvailable(Outlet o) {
        String type = (String) getField("Type");
        return Coffee.offered(o, FoodType.class, type) ? null : type;
    }

    /**
     * The OrderCoffee row, with the chosen option values as its options.
     */
    public Container getOrderFood(StateMachine sm) {
        StringBuilder sb = new StringBuilder();
        // Choices come out in HashMap order, not the food type's option order. For example,
        // {Bread=Rye, Size=Large} may show as "Rye, Large" or as "Large, Rye".
        for (String choice : getOptions().values()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(choice);
        }
        return Coffee.getOrderRow(sm, this, sb.toString());
    }
}
