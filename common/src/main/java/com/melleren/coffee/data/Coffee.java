package com.melleren.coffee.data;

import com.codename1.ui.Container;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

import userclasses.StateMachine;

/**
 * One coffee of an order. Type, MilkType, SweetnerType and Size hold the names of the chosen
 * CoffeeType, MilkType, SweetnerType and SizeOption; MilkType "No" means no milk and
 * SweetnerType "None" no sweetener.
 */
public class Coffee extends DataObject {

    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(String.class, "Note"),
                                                                new Field(Integer.class, "Count"),
                                                                new Field(String.class, "Type"),
                                                                new Field(String.class, "MilkType"),
                                                                new Field(String.class, "Size"),
                                                                new Field(String.class, "SweetnerType"),
                                                                new Field(Integer.class, "SweetnerCount")
                                                                );

    private static final List<Field> has_one = Arrays.asList(new Field(Member.class, "Member"),
                                                             new Field(CoffeeOrder.class, "Order")
                                                             );

    private static final List<Field> has_many = Arrays.asList(new Field(CoffeeExtra.class, "Extras"));

    public Coffee() {
        super(Coffee.class);
    }

    @Override
    protected List<Field> db() {
        return dataFields;
    }

    @Override
    protected List<Field> hasMany() {
        return has_many;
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
     * Removes this coffee's extras, remotely through OrderManager and then locally.
     */
    public void clearExtras() {
        // Each extra is deleted on the server first and then in local storage.
        for (CoffeeExtra e : (List<CoffeeExtra>) getField("Extras")) {
            OrderManager.deleteCoffeeExtra(e);
            e.delete();
        }
    }

    /**
     * Returns null when the outlet offers everything in this coffee, otherwise the name of the
     * first choice it lacks. Like CoffeeOrder.coffeeAvailableAt, milk "No" and sweetener "None"
     * are skipped and a null outlet falls back to the outlet-wide types.
     */
    public String checkAvailable(Outlet o) {
        String type = (String) getField("Type");
        String milk = (String) getField("MilkType");
        String sweetner = (String) getField("SweetnerType");
        String size = (String) getField("Size");
        // The checks run in the order type, milk, sweetener, size and then extras, and the first
        // missing name is returned.
        if (!offered(o, CoffeeType.class, type)) {
            return type;
        }
        if (!"No".equals(milk) && !offered(o, MilkType.class, milk)) {
            return milk;
        }
        if (!"None".equals(sweetner) && !offered(o, SweetnerType.class, sweetner)) {
            return sweetner;
        }
        if (!offered(o, SizeOption.class, size)) {
            return size;
        }
        for (CoffeeExtra e : (List<CoffeeExtra>) getField("Extras")) {
            String extra = (String) e.getField("Type");
            if (!offered(o, ExtraType.class, extra)) {
                return extra;
            }
        }
        return null;
    }

    /**
     * Whether a type of this Name is related to the outlet (Outlet.getRelated); food checks too.
     */
    public static boolean offered(Outlet o, Class<? extends DataObject> type, String name) {
        // A null name never matches, so it counts as not offered.
        for (DataObject t : Outlet.getRelated(o, type)) {
            if (name != null && name.equals(t.getField("Name"))) {
                return true;
            }
        }
        return false;
    }

    public Container getOrderCoffee(StateMachine sm) {
        return getOrderRow(sm, this, getOptionsSummary());
    }

    /**
     * The OrderCoffee row of a coffee or food item: Label2 shows count, type and name, Label3 the
     * chosen options.
     */
    public static Container getOrderRow(StateMachine sm, DataObject item, String options) {
        Container row = sm.createContainer("OrderCoffee");
        // For example, Count 2, Type "Latte" and Name "Morning" give "2 x Latte - Morning".
        String title = count(item) + " x " + item.getField("Type");
        String name = (String) item.getField("Name");
        // A blank or whitespace-only name adds no " - " suffix.
        if (name != null && !"".equals(name.trim())) {
            title += " - " + name;
        }
        sm.findLabel2(row).setText(title);
        sm.findLabel3(row).setText(options);
        return row;
    }

    /**
     * Size, milk, sweetener and extras joined by commas, e.g. "Large, Soy, 2 Sugar, Extra Shot x2".
     */
    private String getOptionsSummary() {
        StringBuilder sb = new StringBuilder();
        append(sb, (String) getField("Size"));
        String milk = (String) getField("MilkType");
        if (!"No".equals(milk)) {
            append(sb, milk);
        }
        String sweetner = (String) getField("SweetnerType");
        Integer sweetnerCount = (Integer) getField("SweetnerCount");
        // The sweetener only shows with a positive count, e.g. "2 Sugar"; a null or 0 count leaves
        // it out.
        if (sweetner != null && !"None".equals(sweetner) && sweetnerCount != null && sweetnerCount > 0) {
            append(sb, sweetnerCount + " " + sweetner);
        }
        for (CoffeeExtra e : (List<CoffeeExtra>) getField("Extras")) {
            Integer extraCount = (Integer) e.getField("Count");
            // A count above 1 adds " x" and the count, e.g. "Extra Shot x2"; a count of 1 or null
            // shows the type alone.
            append(sb, e.getField("Type") + (extraCount != null && extraCount > 1 ? " x" + extraCount : ""));
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        // Null or empty parts are skipped, and ", " only goes between two parts.
        if (part != null && !"".equals(part)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
    }

    /**
     * An item's Count, with null counting as 1.
     */
    private static int count(DataObject item) {
        Integer count = (Integer) item.getField("Count");
        return count == null ? 1 : count;
    }

    /**
     * One line of an order summary: the number of coffees or food items of one Type.
     */
    public static class ItemSummary {

        /**
         * The count is public and mutable so that a caller can add further items of the same type
         * into one line.
         */
        public int count;
        private final String type;
        private final boolean food;

        private ItemSummary(String type, boolean food, int count) {
            this.type = type;
            this.food = food;
            this.count = count;
        }

        public static ItemSummary createFrom(Coffee c) {
            return new ItemSummary((String) c.getField("Type"), false, count(c));
        }

        public static ItemSummary createFrom(Food f) {
            return new ItemSummary((String) f.getField("Type"), true, count(f));
        }

        /**
         * A coffee summary never matches a food item, even when both have the same Type.
         */
        public boolean sameType(Coffee c) {
            return !food && sameType((String) c.getField("Type"));
        }

        public boolean sameType(Food f) {
            return food && sameType((String) f.getField("Type"));
        }

        private boolean sameType(String other) {
            // Two null types count as the same type.
            return type == null ? other == null : type.equals(other);
        }

        /**
         * The SummaryCoffeeLine row: Count shows e.g. "2x" and Label the type.
         */
        public Container getCoffeeSummaryDisplay(StateMachine sm) {
            Container line = sm.createContainer("SummaryCoffeeLine");
            sm.findCount(line).setText(count + "x");
            sm.findLabel(line).setText(type);
            return line;
        }
    }
}
