/*
 * Models a customer's order of coffees and food as a stored data object, and drives placing,
 * cancelling, deleting and favouriting it through dialogs. placeOrder first requires at least one
 * item. It then either lets the user pick an outlet whose menu types cover every item (pickOutlet,
 * getValidOutlets, orderAvailable, checkField), or checks each item against the selected outlet
 * and binds the order to it (checkAvailable, checkOutlet). After that it offers to save the order
 * as a favourite and hands it to OrderManager. The numeric State field decides whether
 * cancellation and deletion are allowed.
 */
package com.melleren.coffee.data;

import com.codename1.l10n.SimpleDateFormat;
import com.codename1.ui.Dialog;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.data.foodordering.FoodType;
import com.melleren.coffee.managers.ModuleManager;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;
import org.cynodex.datamanagement.ui.DataUI;

import userclasses.StateMachine;

public class CoffeeOrder extends DataObject {
    
    /**
     * Favourite is read back as a Boolean in confirmFavourtie, while getFavourites also matches
     * the value 1.
     */
    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Name"), 
                                                                new Field(Integer.class, "State"), 
                                                                new Field(Boolean.class, "Favourite")
                                                                );
    /**
     * Read back as lists of Coffee and Food by hasItems, orderAvailable and checkAvailable.
     */
    private static final List<Field> hasManyFields = Arrays.asList(
                                                                new Field(Coffee.class, "Coffees"), 
                                                                new Field(Food.class, "Food")
                                                                );
    /**
     * placeOrder and checkOutlet rewrite the Outlet link when it differs from the chosen outlet.
     */
    private static final List<Field> hasOneFields = Arrays.asList(
                                                                new Field(Member.class, "Member"),
                                                                new Field(Outlet.class, "Outlet")
                                                                );

    /**
     * True when at least one stored order has a State above 2; a null result from get() counts as
     * none.
     */
    public static boolean anyInProgress() {
        List<CoffeeOrder> orders = new DataManager(CoffeeOrder.class).WHERE("State")
                                                                        .GREATER_THAN(2)
                                                                        .get();
        return orders != null && orders.size() > 0;
    }
    
    /**
     * Matches Favourite as either true or 1. When an outlet is selected, the result is intersected
     * with orders whose OutletID equals that outlet's ID; otherwise favourites from every outlet
     * are returned.
     */
    public static List<CoffeeOrder> getFavourites() {
        Outlet o = Outlet.getSelectedOutlet();
        DataManager favourites = new DataManager(CoffeeOrder.class).WHERE("Favourite").EQUAL_TO(true)
                                                                .OR("Favourite").EQUAL_TO(1);
        if (o != null) {
            DataManager atOutlet = new DataManager(CoffeeOrder.class).WHERE("OutletID").EQUAL_TO(o.getField("ID"));
            favourites.INTERSECT(atOutlet);
        }
        
        return favourites.get();
    }
    
    public CoffeeOrder() {
        super(CoffeeOrder.class);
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
        return hasOneFields;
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
     * && binds tighter than ||, so each null check guards only its own list; one non-empty list is
     * enough.
     */
    public boolean hasItems() {
        List<Coffee> coffees = (List<Coffee>) getField("Coffees");
        List<Food> food = (List<Food>) getField("Food");
        return coffees != null && !coffees.isEmpty()
                || food != null && !food.isEmpty();
    }
    
    public void placeOrder(Runnable onComplete) {
        placeOrder(onComplete, false);
    }
    
    /**
     * onComplete is only handed to OrderManager.startOrder, so it is not run on any early return.
     * With pickOutlet set and outlets present, no valid outlet or no choice ends the call with
     * nothing started. In both paths confirmFavourtie(false) runs first, so the favourite prompt
     * skips its own remote update.
     */
    public void placeOrder(Runnable onComplete, boolean pickOutlet) {
        if (!hasItems()) {
            Dialog.show("", "You can't place an order with no items", "OK", null);
            return;
        }

        if (pickOutlet && Outlet.hasOutlets()) {
            Outlet selected = pickOutlet();
            if (selected != null) {
                Outlet current = (Outlet) getField("Outlet");
                // Only replaces the link when none is set or the IDs differ.
                if (current == null || current.getField("ID") != selected.getField("ID")) {
                    setValue("Outlet", selected);
                }
                confirmFavourtie(false);
                OrderManager.startOrder(this, onComplete);
            }
        } else {
            // Null means every item is still offered; otherwise it holds the first missing item's
            // description.
            String notAvailable = checkAvailable(Outlet.getSelectedOutlet());
            if (notAvailable != null) {
                Dialog.show("", "Sorry this outlet no longer offers: " + notAvailable + "\n You need to update your order", "OK", null);
            } else {
                boolean confirmed = Dialog.show("", "Place order now?", "Yes", "No");
                if (confirmed) {
                    if (checkOutlet()) {
                        confirmFavourtie(false);
                        OrderManager.startOrder(this, onComplete);
                    } else {
                        Dialog.show("", "Outlet couldn't be found\nrestart app\ncontact vendor if problem persists", "OK", null);
                    }
                }
            }
        }
    }
    
    /**
     * No valid outlet gives null, and exactly one is returned without asking. Otherwise the user
     * chooses in a popup with the order's current outlet preselected.
     */
    private Outlet pickOutlet() {
        List<Outlet> validOutlets = getValidOutlets();
        Outlet choice;
        
        if (validOutlets.isEmpty()) {
            choice = null;
        } else if (validOutlets.size() == 1) {
            choice = validOutlets.get(0);
        } else {
            Outlet selection = (Outlet) getField("Outlet");
            choice = (Outlet) DataUI.selectInstanceFromPopup(validOutlets, "Name", selection, "Which outlet?");
        }
        
        return choice;
    }
    
    /**
     * Loads every stored outlet and keeps those passing orderAvailable; the result may be empty
     * but is never null.
     */
    private List<Outlet> getValidOutlets() {
        List<Outlet> outlets = new DataManager(Outlet.class).get();
        List<Outlet> available = new ArrayList<Outlet>();
        
        for (Outlet o : outlets) {
            if (orderAvailable(o)) {
                available.add(o);
            }
        }
        return available;
    }
    
    
    /**
     * Fails on the first coffee or food whose types the outlet does not list; an order with both
     * lists empty passes for every outlet.
     */
    private boolean orderAvailable(Outlet o) {
        List<Coffee> coffees = (List<Coffee>) getField("Coffees");
        if(!coffees.isEmpty()) {
            if(!o.coffeeOrderingAvailable()) {
                // ordering availability is queried but not enforced here
            }
        }
        for (Coffee c : coffees) {
            if(!coffeeAvailableAt(c, o)) {
                return false;
            }
        }
        
        List<Food> foods = (List<Food>) getField("Food");
        if(!foods.isEmpty()) {
            if(!o.foodOrderingAvailable()) {
                // ordering availability is queried but not enforced here
            }
        }
        for(Food f : foods) {
            if(!foodAvailableAt(f, o)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Checks type, then milk unless MilkType is "No", then sweetener unless SweetnerType is
     * "None", then size, then every extra. The first mismatch gives false. For example, a coffee
     * with MilkType "No" skips the milk lookup, so an outlet listing no milk types can still serve
     * it.
     */
    private boolean coffeeAvailableAt(Coffee c, Outlet o) {

        boolean result;
        if (!checkField(o, c, CoffeeType.class, "Type", "Name")) {
            result = false;
        }else if(!"No".equals(c.getField("MilkType")) &&
                !checkField(o, c, MilkType.class, "MilkType", "Name")) {
            result = false;
        }else if(!"None".equals(c.getField("SweetnerType")) &&
                !checkField(o, c, SweetnerType.class, "SweetnerType", "Name")) {
            result = false;
        }else if(!checkField(o, c, SizeOption.class, "Size", "Name")) {
            result = false;
        }else {
            result = true;
            List<CoffeeExtra> extras = (List<CoffeeExtra>) c.getField("Extras");
            for (CoffeeExtra e : extras) {
                if (!checkField(o, e, ExtraType.class, "Type", "Name")) {
                    result = false;
                    break;
                }
            }
        }
        
        return result;
    }
    
    private boolean foodAvailableAt(Food f, Outlet o) {
        return checkField(o, f, FoodType.class, "Type", "Name");
    }
    
    /**
     * Matches source's sourceFieldName against each related type's typeFieldName; getRelated
     * falls back to outlet-wide types when the outlet has none of its own.
     */
    private boolean checkField(Outlet o, DataObject source, Class<? extends DataObject> type, String sourceFieldName, String typeFieldName) {
        List<DataObject> types = Outlet.getRelated(o, type);
        for (DataObject t : types) {
            // Precondition: the source field must be non-null, since equals is called on it.
            if (source.getField(sourceFieldName).equals(t.getField(typeFieldName))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the first non-null answer from each Coffee's and then each Food's own
     * checkAvailable, so the dialog names only one missing item.
     */
    private String checkAvailable(Outlet o) {
        List<Coffee> coffees = (List<Coffee>) getField("Coffees");
        for (Coffee c : coffees) {
            String coffeeCheck = c.checkAvailable(o);
            if(coffeeCheck != null) {
                return coffeeCheck;
            }
        }
        List<Food> foods = (List<Food>) getField("Food");
        for(Food f : foods) {
            String foodCheck = f.checkAvailable(o);
            if (foodCheck != null) {
                return foodCheck;
            }
        }
        return null;
    }

    /**
     * Succeeds without touching the Outlet link when multiple outlets are disabled. Otherwise it
     * needs a selected outlet and binds the order to it.
     */
    private boolean checkOutlet() {
        boolean result = true;
        if (ModuleManager.isModuleEnabled(ModuleManager.MULTIPLE_OUTLETS)) {
            Outlet current = (Outlet) getField("Outlet");
            Outlet selected = Outlet.getSelectedOutlet();
            if (selected == null) {
                result = false;
            } else {
                if (current == null || current.getField("ID") != selected.getField("ID")) {
                    setValue("Outlet", selected);
                }
            }
        }
        return result;
    }

    /**
     * State must be set, since it is unboxed. Below 0 or exactly 5 is refused with a message; any
     * other value, including 0, goes to OrderManager.cancelOrder after the user confirms.
     */
    public void cancelOrder(Runnable onComplete) {
        int state = (Integer)getField("State");
        if (state < 0) {
            Dialog.show("", "You can't cancel an order that isn't in progress", "OK", null);
        } else if (state == 5) {
            Dialog.show("", "You can't cancel an order that has been completed", "OK", null);
        } else {
            boolean confirmed = Dialog.show("", "Cancel order?", "Yes", "No");
            if (confirmed) {
                OrderManager.cancelOrder(this, onComplete);
            }
        }
    }

    /**
     * Only orders with State 0 or below are deleted: OrderManager.deleteOrder is called before the
     * local record is removed. Positive states show a toast and return false.
     */
    public boolean deleteOrder() {
        int state = (Integer)getField("State");
        boolean deleted;
        if (state > 0) {
            StateMachine.showToast("This order is in progress and can't currently be deleted");
            deleted = false;
        } else {
            OrderManager.deleteOrder(this);
            delete();
            deleted = true;
        }
        return deleted;
    }
    
    public boolean confirmFavourtie() {
        return confirmFavourtie(true);
    }
    
    /**
     * Returns true at once for orders already marked favourite. Otherwise it asks: yes ensures a
     * name, sets Favourite, writes locally, pushes remotely if updateDatabse is set, and returns
     * true; no returns false and leaves the field as it was.
     */
    public boolean confirmFavourtie(boolean updateDatabse) {
        boolean result = true;
        
        Boolean fav = (Boolean) getField("Favourite");
        if (fav == null || !fav) {
            boolean favourite = Dialog.show("Favourite", "Would you like to save this order to favourites?", "Yes", "No");
            if (favourite) {
                confirmName();
                setValue("Favourite", true);
                write();
                fav = true;
                if (updateDatabse) {
                    Cypria.getInstance().updateRemoteDatabase(false);
                }
            } else {
                fav = false;
            }
            result = fav;
        }
        
        return result;
    }
    
    
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
    
    /**
     * Acts only when Name is null or blank. An empty answer from the popup becomes "Ordered " plus
     * today's day and month in dd/MM form; a whitespace-only answer is kept as given.
     */
    public void confirmName() {
        String name = (String) getField("Name");
        if (name == null || name.trim().equals("")) {
            StateMachine.showToast("Please Select a Name for this Order");
            
            String newName = DataUI.getStringFromPopup();
            if("".equals(newName)) {
                newName = "Ordered " + sdf.format(new Date()); 
            }
            setValue("Name", newName);
        }
    }
}
