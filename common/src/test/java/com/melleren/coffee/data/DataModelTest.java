/*
 * Tests the data model's availability checks, stamp validity, card totals, food option storage and
 * item summaries against a local Cypria database that is built once for the class. setUpDatabase
 * registers the data classes, clears and initialises the database and waits on a latch for either
 * callback. It then deletes any rows in the outlet and type tables and writes its own rows: one
 * outlet-wide row per type table and one outlet-A row per table. The helpers named, coffee and
 * food build the rows the tests check. Tests share the static outlets and the database and never
 * remove what they add, so each assertion looks only at rows its own test made or filters by card.
 */
package com.melleren.coffee.data;

import com.codename1.ui.Display;
import com.melleren.coffee.data.Coffee.ItemSummary;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.data.foodordering.FoodChoice;
import com.melleren.coffee.data.foodordering.FoodOption;
import com.melleren.coffee.data.foodordering.FoodType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Availability checks, valid stamps and item summaries of the data model, against a fresh local
 * database. Outlet A has types of its own; outlet B has none and so falls back to the
 * outlet-wide types, as a null outlet does.
 */
public class DataModelTest {

    /**
     * Database name handed to clearDatabase and initializeDatabase; it differs from the one
     * OrderManagerTest uses.
     */
    private static final String DB = "DataModelTest";
    /**
     * Outlet that has type rows of its own, written in setUpDatabase.
     */
    private static Outlet outletA;
    /**
     * Outlet with no type rows pointing at it.
     */
    private static Outlet outletB;

    @BeforeClass
    public static void setUpDatabase() throws Exception {
        // Skips init when an earlier test class in the same run has already set up Display; the
        // AWT Container gives the JavaSE port something to attach to.
        if (!Display.isInitialized()) {
            Display.init(new java.awt.Container());
        }
        Cypria cypria = Cypria.getInstance();
        // Every class is registered before initializeDatabase so that each has a table, including
        // the food classes that foodOptionsSurviveStorage writes to.
        cypria.register(Member.class, Outlet.class, RewardProgram.class, LoyaltyProduct.class, Card.class,
                Stamp.class, CoffeeOrder.class, Coffee.class, CoffeeExtra.class, CoffeeType.class,
                MilkType.class, SweetnerType.class, SizeOption.class, ExtraType.class, Food.class,
                FoodType.class, FoodOption.class, FoodChoice.class);
        // Clearing first means each run starts from an empty database, whatever an earlier run
        // left behind.
        cypria.clearDatabase(DB);
        // Both callbacks count the latch down, so a failed initialisation does not hang setup; the
        // await below proves only that a callback arrived.
        CountDownLatch ready = new CountDownLatch(1);
        cypria.initializeDatabase(DB, new Cypria.CypriaUpdateCallback() {
            @Override
            public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                ready.countDown();
            }

            @Override
            public void onFailure(String message) {
                ready.countDown();
            }
        }, false);
        // A false result after 30 seconds fails the whole class before any test runs.
        assertTrue("database initialised", ready.await(30, TimeUnit.SECONDS));
        // Rows a bundled seed may have added would blur which outlet offers what.
        for (Class<? extends DataObject> c : new Class[]{Outlet.class, CoffeeType.class, MilkType.class,
                SweetnerType.class, SizeOption.class, ExtraType.class, FoodType.class}) {
            // A DataManager with no WHERE clause returns every row of the table.
            for (Object o : new DataManager(c).get()) {
                ((DataObject) o).delete();
            }
        }
        // The outlets are written before the types that point at them.
        outletA = named(new Outlet(), "A", null);
        outletB = named(new Outlet(), "B", null);
        // These six rows have no Outlet, so they are the outlet-wide types seen by a null outlet
        // and by outlet B.
        named(new CoffeeType(), "Flat White", null);
        named(new MilkType(), "Full", null);
        named(new SweetnerType(), "Sugar", null);
        named(new SizeOption(), "Regular", null);
        named(new ExtraType(), "Extra Shot", null);
        named(new FoodType(), "Muffin", null);
        // Once outlet A has rows of its own, only these count at A, so each outlet-wide name above
        // is reported missing there.
        named(new CoffeeType(), "Latte", outletA);
        named(new MilkType(), "Soy", outletA);
        named(new SweetnerType(), "Honey", outletA);
        named(new SizeOption(), "Large", outletA);
        named(new ExtraType(), "Vanilla", outletA);
        named(new FoodType(), "Bagel", outletA);
    }

    /**
     * Sets Outlet only when one is given, then writes and returns the same object so the caller
     * holds the written row.
     */
    private static <T extends DataObject> T named(T o, String name, Outlet outlet) {
        o.setValue("Name", name);
        if (outlet != null) {
            o.setValue("Outlet", outlet);
        }
        o.write();
        return o;
    }

    /**
     * The coffee is written first because each extra points back at it through Coffee; each extra
     * gets Count 1, and an empty varargs list adds no extras.
     */
    private static Coffee coffee(String type, String milk, String sweetner, String size, String... extras) {
        Coffee c = new Coffee();
        c.setValue("Type", type);
        c.setValue("MilkType", milk);
        c.setValue("SweetnerType", sweetner);
        c.setValue("Size", size);
        c.write();
        for (String extra : extras) {
            CoffeeExtra e = new CoffeeExtra();
            e.setValue("Type", extra);
            e.setValue("Count", 1);
            e.setValue("Coffee", c);
            e.write();
        }
        return c;
    }

    /**
     * The food is left unwritten, because checkAvailable and ItemSummary work on the object in
     * memory; count may be null.
     */
    private static Food food(String type, Integer count) {
        Food f = new Food();
        f.setValue("Type", type);
        f.setValue("Count", count);
        return f;
    }

    @Test
    public void coffeeOfferedInFullAtItsOutletIsAvailable() {
        // Every choice is an outlet-A row, so null means nothing is missing.
        assertNull(coffee("Latte", "Soy", "Honey", "Large", "Vanilla").checkAvailable(outletA));
    }

    @Test
    public void coffeeNamesTheFirstChoiceTheOutletLacks() {
        // Each line replaces one choice with an outlet-wide name, and the string returned is that
        // name; in the last line Vanilla passes and Extra Shot is the one named.
        assertEquals("Flat White", coffee("Flat White", "Soy", "Honey", "Large").checkAvailable(outletA));
        assertEquals("Full", coffee("Latte", "Full", "Honey", "Large").checkAvailable(outletA));
        assertEquals("Sugar", coffee("Latte", "Soy", "Sugar", "Large").checkAvailable(outletA));
        assertEquals("Regular", coffee("Latte", "Soy", "Honey", "Regular").checkAvailable(outletA));
        assertEquals("Extra Shot", coffee("Latte", "Soy", "Honey", "Large", "Vanilla", "Extra Shot").checkAvailable(outletA));
    }

    @Test
    public void noMilkAndNoSweetenerNeedNoType() {
        // No row anywhere is named No or None, yet the check passes, so checkAvailable treats
        // these two values as having no type.
        assertNull(coffee("Latte", "No", "None", "Large").checkAvailable(outletA));
    }

    @Test
    public void nullOutletAndOutletWithoutTypesUseOutletWideTypes() {
        // Uses only outlet-wide names, which pass for a null outlet and for B, since B has no rows
        // of its own.
        Coffee plain = coffee("Flat White", "Full", "Sugar", "Regular", "Extra Shot");
        assertNull(plain.checkAvailable(null));
        assertNull(plain.checkAvailable(outletB));
        // With a null outlet, outlet A's Latte is not offered.
        assertEquals("Latte", coffee("Latte", "Full", "Sugar", "Regular").checkAvailable(null));
    }

    @Test
    public void foodIsAvailableWhereItsTypeIsOffered() {
        // A offers Bagel but not Muffin; a null outlet and B see only the outlet-wide Muffin.
        assertNull(food("Bagel", 1).checkAvailable(outletA));
        assertEquals("Muffin", food("Muffin", 1).checkAvailable(outletA));
        assertNull(food("Muffin", 1).checkAvailable(null));
        assertEquals("Bagel", food("Bagel", 1).checkAvailable(outletB));
    }

    @Test
    public void foodOptionsSurviveStorage() {
        // A new, unwritten food starts with an empty options map, not null.
        Food f = food("Bagel", 1);
        assertTrue(f.getOptions().isEmpty());
        Map<String, String> options = new HashMap<String, String>();
        options.put("Bread", "Rye");
        options.put("Filling", "Ham and cheese");
        f.setOptions(options);
        f.write();
        // Looks the food up again by ID through a fresh query, so the comparison is with what was
        // read back rather than with the map that was set.
        Food stored = (Food) new DataManager(Food.class).WHERE("ID").EQUAL_TO(f.getField("ID")).getOne();
        // HashMap equality compares entries, so the order of the keys does not matter.
        assertEquals(options, stored.getOptions());
    }

    @Test
    public void onlyUnredeemedStampsOfTheCardAreValid() {
        // A second card shows that stamps belonging to other cards are not counted.
        Card card = new Card();
        card.write();
        Card other = new Card();
        other.write();
        // Of the three stamps on card, the redeemed one is excluded; false and null both count,
        // which gives 2.
        stamp(card, true);
        stamp(card, false);
        stamp(card, null);
        stamp(other, false);
        assertEquals(2, card.getValidStamps().size());
    }

    /**
     * Redeemed is a Boolean so that null can be stored.
     */
    private static void stamp(Card card, Boolean redeemed) {
        Stamp s = new Stamp();
        s.setValue("Card", card);
        s.setValue("Redeemed", redeemed);
        s.write();
    }

    @Test
    public void cardTotalComesFromItsRewardProgram() {
        RewardProgram program = new RewardProgram();
        program.setValue("StampsRequired", 8);
        program.write();
        Card card = new Card();
        card.setValue("RewardProgram", program);
        card.write();
        assertEquals(8, card.getTotal());
        // An unwritten card with no reward program reports 10.
        assertEquals(10, new Card().getTotal());
    }

    @Test
    public void summariesMergeItemsOfOneKindAndType() {
        Coffee two = coffee("Latte", "Soy", "Honey", "Large");
        // Count is set after the write, in memory only; createFrom takes it from there.
        two.setValue("Count", 2);
        ItemSummary summary = ItemSummary.createFrom(two);
        assertEquals(2, summary.count);
        // sameType compares only the item kind and the type name, so different milk, sweetener and
        // size still match.
        assertTrue(summary.sameType(coffee("Latte", "Full", "Sugar", "Regular")));
        assertFalse(summary.sameType(coffee("Flat White", "Soy", "Honey", "Large")));
        // A food with the same type name is a different kind, so it does not match.
        assertFalse(summary.sameType(food("Latte", 1)));

        // A null food count gives the summary a count of 1.
        ItemSummary foodSummary = ItemSummary.createFrom(food("Bagel", null));
        assertEquals(1, foodSummary.count);
        // The count plays no part in sameType: a food with 3 matches a summary holding 1.
        assertTrue(foodSummary.sameType(food("Bagel", 3)));
        assertFalse(foodSummary.sameType(coffee("Bagel", "Soy", "Honey", "Large")));
    }
}
