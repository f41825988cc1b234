/*
 * Represents a café location and keeps the user's chosen outlet in device Storage as an ID under
 * one key, reloading the Outlet from the data store on each read. setSelectedOutlet records the
 * choice, refreshes outlet modules and raises a one-shot changed flag. getRelated and
 * outletHasSome find menu type rows for an outlet, treating rows without an outlet ID as shared
 * defaults. Instance methods report whether coffee or food ordering is open here.
 */
package com.melleren.coffee.data;

import com.codename1.io.Storage;
import com.codename1.maps.Coord;
import com.codename1.ui.Display;
import com.melleren.coffee.data.foodordering.FoodType;
import com.melleren.coffee.managers.ModuleManager;

import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;
import org.cynodex.datamanagement.ui.SearchDialog;

public class Outlet extends DataObject {
    
    public static boolean hasCoffee() {
        return outletHasSome(CoffeeType.class);
    }
    
    public static boolean hasFood() {
        return outletHasSome(FoodType.class);
    }
    
    /**
     * With no selected outlet every row counts. Otherwise only rows for that outlet or with
     * OutletID 0 count; unlike getRelated, null OutletIDs are not included.
     */
    private static boolean outletHasSome(Class<? extends DataObject> c) {
        Outlet o = getSelectedOutlet();
        int count;
        if (o == null) {
            count = new DataManager(c).count();
        } else {
            count = new DataManager(c).WHERE("OutletID").EQUAL_TO(o.getField("ID"))
                                        .OR("OutletID").EQUAL_TO(0)
                                        .count();
        }
        return count > 0;
    }
    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"),
                                                                new Field(Double.class, "Lat"),
                                                                new Field(Double.class, "Lng"),
                                                                new Field(String.class, "Phone"),
                                                                new Field(String.class, "Address"),
                                                                new Field(Boolean.class, "Loyalty"),
                                                                new Field(Boolean.class, "Ordering"),
                                                                new Field(Boolean.class, "FoodOrdering"),
                                                                new Field(Boolean.class, "ECommerce")
                                                                );

    private static final List<Field> hasManyFields = Arrays.asList(new Field(Card.class, "Cards"),
                                                                   new Field(RewardProgram.class, "RewardPrograms")
                                                                   );

    /**
     * Set by setSelectedOutlet and cleared by hasChanged, so two calls after one selection give
     * true, then false.
     */
    private static boolean changed = false;
    public static boolean hasChanged() {
        boolean res = changed;
        changed = false;
        return res;
    }
    
    public Outlet() {
        super(Outlet.class);
    }

    @Override
    protected List<Field> db() {
        return dataFields;
    }

    @Override
    protected List<Field> hasMany() {
        return hasManyFields;
    }

    @Override
    protected List<Field> hasOne() {
        return NONE;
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
     * Storage key holding only the selected outlet's ID, not the Outlet itself.
     */
    private static String SELECTED_OUTLET = "SELECTED_OUTLET";
    /**
     * A stored ID whose outlet row no longer exists gives false.
     */
    public static boolean isOutletSelected() {
        boolean result = false;
        if (Storage.getInstance().exists(SELECTED_OUTLET)) {
            Outlet o = getSelectedOutlet();
            if (o != null) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Looks the Outlet up by the stored ID on every call; no stored ID gives null.
     */
    public static Outlet getSelectedOutlet() {
        Integer outletID = (Integer) Storage.getInstance().readObject(SELECTED_OUTLET);
        return outletID != null
               ? new DataManager(Outlet.class).WHERE("ID").EQUAL_TO(outletID).getOne()
               : null;
    }
    
    /**
     * Stores the ID, or null to clear the selection.
     */
    public static void setSelectedOutlet(Outlet o) {
        Storage.getInstance().writeObject(SELECTED_OUTLET, o == null ? null : o.getField("ID"));
        ModuleManager.updateOutletModules();
        changed = true;
    }
    
    /**
     * Two or more outlets open a search dialog starting from the stored ID, and one outlet is
     * chosen without asking. setSelectedOutlet runs in every case, so with no outlets the
     * selection is cleared.
     */
    public static void showOutletSelection() {
        List<Outlet> outlets = new DataManager(Outlet.class).get();
        Outlet selected = null;
        if (outlets != null && outlets.size() >= 2) {
            Integer outletID = (Integer) Storage.getInstance().readObject(SELECTED_OUTLET);
            selected = (Outlet) SearchDialog.searchForObject(Outlet.class, outletID, "Name", false, null, "Choose a location");
        } else if (outlets != null && outlets.size() == 1) {
            selected = outlets.get(0);
        }
        setSelectedOutlet(selected);
    }
    
    /**
     * Returns true only when it had to prompt. The prompt runs on the EDT, so a call from another
     * thread queues it there and blocks until it finishes.
     */
    public static boolean checkOutletSelected() {
        boolean result;
        if (ModuleManager.isModuleEnabled(ModuleManager.MULTIPLE_OUTLETS) && !isOutletSelected()) {
            if (Display.getInstance().isEdt()) {
                showOutletSelection();
            } else {
                Display.getInstance().callSeriallyAndWait(() -> {showOutletSelection();});
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Lat and Lng must be set, since they are unboxed into the Coord constructor.
     */
    public Coord getCoord() {
        return new Coord((Double) getField("Lat"), (Double) getField("Lng"));
    }

    public static List<DataObject> getRelated(Class<? extends DataObject> aClass) {
        Outlet o = getSelectedOutlet();
        return getRelated(o, aClass);
    }
    
    /**
     * Outlet-specific rows win. If the outlet is null or has none of that type, rows with a null
     * or zero OutletID are returned instead, so the two are never mixed.
     */
    public static List<DataObject> getRelated(Outlet o, Class<? extends DataObject> aClass) {
        List<DataObject> res = null;
        if (o != null) {
            res = new DataManager(aClass).WHERE("OutletID").EQUAL_TO(o.getField("ID")).get();
        }
        if (res == null || res.isEmpty()) {
            res = new DataManager(aClass).WHERE("OutletID").IS_NULL().OR("OutletID").EQUAL_TO(0).get();
        }
        return res;
    }

    /**
     * True only when ordering is available module-wide and this outlet's Ordering flag is true; a
     * missing flag counts as false.
     */
    public boolean coffeeOrderingAvailable() {
        boolean result = false;
        if (ModuleManager.isOrderingAvailable()) {
            Boolean ordering = (Boolean) getField("Ordering");
            if (ordering == null) {
                ordering = false;
            }
            result = ordering;
        }
        return result;
    }

    public boolean foodOrderingAvailable() {
        boolean result = false;
        if (ModuleManager.isOrderingAvailable()) {
            Boolean foodOrdering = (Boolean) getField("FoodOrdering");
            if (foodOrdering == null) {
                foodOrdering = false;
            }
            result = foodOrdering;
        }
        return result;
    }

    /**
     * The outlet list must be non-null. The result is true only when multiple outlets are enabled
     * and at least one outlet is stored.
     */
    public static boolean hasOutlets() {
        List<Outlet> outlets = new DataManager(Outlet.class).get();
        return ModuleManager.isModuleEnabled(ModuleManager.MULTIPLE_OUTLETS) && !outlets.isEmpty();
    }
}
