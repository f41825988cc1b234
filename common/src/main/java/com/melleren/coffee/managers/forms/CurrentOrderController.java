/*
 * Drives the current-order screen. When shown, it wires the add, place and save buttons, then
 * shows the order held in sm.currentOrder, creating and writing a blank one if none exists. Unless
 * a flag in Storage says an item is already being added, it opens the add-item flow for an order
 * with no coffees. Adding, placing and saving write the order locally, then push it to the server
 * through syncOrderWithServer, whose callback goes on to the edit form, to placing the order, or
 * back. The syncing field stops a second sync from starting while one is running.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.components.InfiniteProgress;
import com.codename1.io.Log;
import com.codename1.io.Storage;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.melleren.coffee.data.Coffee;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.managers.ModuleManager;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.ArrayList;
import java.util.List;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

public class CurrentOrderController extends FormController {

    /**
     * Set while a remote sync is in flight; a request arriving meanwhile skips the sync and runs
     * its callback at once. Reset on both success and failure.
     */
    private boolean syncing = false;

    public void beforeShow()
    {
        Log.p("STAR:current order page");
        // Runs on every show, so setupButtonActions clears old listeners before adding new ones.
        setupButtonActions();
    }

    public void postShow()
    {
        // Order display must come first: it creates sm.currentOrder when null, and checkNewCoffee
        // reads that order's Coffees field.
        setupOrderDisplay();
        checkNewCoffee();
    }

    
    public void exit()
    {
        
    }

    
    public void onResume()
    {
        
    }

    public boolean allowBack()
    {
        return true;
    }

    /**
     * if there is no current order create and save a new one
     * otherwise display its name and its items
     */
    private void setupOrderDisplay()
    {
        // A new order gets the user as Member and State 0, the value the edit guards treat as not
        // in progress, and is written locally before anything else reads it.
        if(sm.currentOrder == null)
        {
            sm.currentOrder = new CoffeeOrder();
            sm.currentOrder.setValue("Member", StateMachine.user);
            sm.currentOrder.setValue("State", 0);
            sm.currentOrder.write();
        }
        else
        {
            DataUI.setLabeltoField((Label)sm.findOrderName(f), sm.currentOrder, "Name");
            updateCoffeeList();
        }
    }
    
    private void checkNewCoffee()
    {
        // A missing flag reads as null and counts as false. Only coffees are checked, so an order
        // holding one food item and no coffees still opens the add flow. The flag is stored as
        // true before addItem runs.
        Boolean addingNewCoffee = (Boolean)Storage.getInstance().readObject("ADDING NEW COFFEE");
        if(addingNewCoffee == null || !addingNewCoffee)
        {
            List<Coffee> coffees = (List<Coffee>)sm.currentOrder.getField("Coffees");
            if(coffees == null || coffees.isEmpty())
            {
                Storage.getInstance().writeObject("ADDING NEW COFFEE", true);
                addItem();
            }
        }
    }
    
    /**
     * updates the display for the current order
     */
    private void updateCoffeeList()
    {
        Container coffeesDisplay = sm.findCoffees(f);
        // The list is rebuilt from scratch so repeated calls after a delete don't duplicate rows.
        // Coffees come first, then foods, with null lists treated as empty.
        coffeesDisplay.removeAll();
        
        List<Coffee> coffees = (List<Coffee>)sm.currentOrder.getField("Coffees");
        if(coffees == null)
        {
            coffees = new ArrayList<>();
        }
        for(Coffee c: coffees)
        {
            coffeesDisplay.addComponent(setupCoffeeSummary(c));
        }

        List<Food> foods = (List<Food>)sm.currentOrder.getField("Food");
        if(foods == null)
        {
            foods = new ArrayList<>();
        }
        for(Food f: foods)
        {
            coffeesDisplay.addComponent(setupFoodSummary(f));
        }
        // Animates the container to its new size over 500 milliseconds.
        coffeesDisplay.growShrink(500);
        
    }

    /**
    * configure the coffee summary in the list
    */
    private Component setupCoffeeSummary(Coffee c)
    {
        
        // Each lambda captures its own coffee, so every row's edit and remove buttons act on that
        // row's item only.
        Container orderCoffeeDisp = c.getOrderCoffee(sm);
        //add the actions
        Button edit = sm.findEditButton(orderCoffeeDisp);
        edit.addActionListener((e)-> coffeeSelected(c));
        
        Button delete = sm.findRemoveButton(orderCoffeeDisp);
        delete.addActionListener((e)-> deleteCoffee(c));

        sm.findLabel1(orderCoffeeDisp).setText(StateMachine.defaultIcon.toUpperCase());
        return orderCoffeeDisp;
    }
    
    /**
     * configure the food summary in the list
     */
    private Component setupFoodSummary(Food f)
    {
        
        Container orderFoodDisp = f.getOrderFood(sm);
        //add the actions
        Button edit = sm.findEditButton(orderFoodDisp);
        edit.addActionListener((e)-> foodSelected(f));
        
        Button delete = sm.findRemoveButton(orderFoodDisp);
        delete.addActionListener((e)-> deleteFood(f));

        sm.findLabel1(orderFoodDisp).setText(StateMachine.defaultFoodIcon.toUpperCase());
        return orderFoodDisp;
    }
    
    private void coffeeSelected(Coffee c)
    {
        Integer orderStatus = (Integer) sm.currentOrder.getField("State");
        // A null or 0 State allows editing; any positive value, e.g. 1, only shows the dialog. The
        // same rule guards every edit, delete, add and place action below.
        if(orderStatus != null && orderStatus > 0)
        {
            Dialog.show("", "You can't edit an order that's in progress", "OK", null);
        }
        else
        {
            sm.currentCoffee = c;
            sm.showForm("EditCoffee", null);
        }
    }
    
    private void deleteCoffee(Coffee c)
    {
        Integer orderStatus = (Integer) sm.currentOrder.getField("State");
        if(orderStatus != null && orderStatus > 0)
        {
            Dialog.show("", "You can't edit an order that's in progress", "OK", null);
        }
        else
        {
            // Returns true for Yes. The coffee is removed through OrderManager, then deleted
            // locally, then the list is rebuilt without it.
            boolean confirmed = Dialog.show("", "Remove coffee from order", "Yes", "No");
            if(confirmed)
            {
                OrderManager.deleteCoffee(c);
                c.delete();
                updateCoffeeList();
            }
        }
    }
    
    private void foodSelected(Food f)
    {
        Integer orderStatus = (Integer) sm.currentOrder.getField("State");
        if(orderStatus != null && orderStatus > 0)
        {
            Dialog.show("", "You can't edit an order that's in progress", "OK", null);
        }
        else
        {
            sm.currentFood = f;
            sm.showForm("EditFoodItem", null);
        }
    }
    
    private void deleteFood(Food f)
    {
        Integer orderStatus = (Integer) sm.currentOrder.getField("State");
        if(orderStatus != null && orderStatus > 0)
        {
            Dialog.show("", "You can't edit an order that's in progress", "OK", null);
        }
        else
        {
            // Same sequence as coffee removal: OrderManager first, then local delete, then
            // redisplay.
            boolean confirmed = Dialog.show("", "Remove food item from order", "Yes", "No");
            if(confirmed)
            {
                OrderManager.deleteFood(f);
                f.delete();
                updateCoffeeList();
            }
        }
    }

    /**
     * setup the button actions for the coffee order page
     */
    private void setupButtonActions()
    {
        //set the action for the addcoffee button
        Button addCoffee = sm.findAddCoffee(f);
        // Keeps exactly one listener per button even though beforeShow runs on every show.
        DataUI.removeAllActionListeners(addCoffee);
        addCoffee.addActionListener(e-> addItem()); 
        
        Button placeOrder = sm.findPlaceOrder(f);
        DataUI.removeAllActionListeners(placeOrder);
        placeOrder.addActionListener(e-> placeOrder());
        
        Button save = sm.findSaveButton(f);
        DataUI.removeAllActionListeners(save);
        save.addActionListener(e-> saveOrder());
    }
    
    /**
     * add a new item to the order
     */
    private void addItem()
    {
        Integer orderStatus = (Integer) sm.currentOrder.getField("State");
        if(orderStatus != null && orderStatus > 0)
        {
            Dialog.show("", "You can't edit an order that's in progress", "OK", null);
        }
        else
        {
            updateOrder();
            // Synced must hold a value here, since unboxing a null Boolean throws.
            boolean synced = (Boolean)sm.currentOrder.getField("Synced");

            if(!synced)
            {
                chooseItemToAdd();
            }
            else
            {
                chooseItemToAdd();
            }
        } 
        
    }
    
    /**
     * checks what modules are enabled and if they apply 
     * to the outlet selected 
     * 
     * if coffee orders are enabled then they are an option 
     * if food orders are enabled they are an option 
     * 
     * outlets need to have items that can be ordered
     */
    private void chooseItemToAdd()
    {
        boolean coffeeEnabled;
        // Coffee is offered only when the ORDERING module is on and the outlet has coffee. Food
        // follows the same rule with FOODORDERING.
        if(ModuleManager.isModuleEnabled(ModuleManager.ORDERING) && Outlet.hasCoffee())
        {
            coffeeEnabled = true;
        }
        else
        {
            coffeeEnabled = false;
        }
        
        boolean foodEnabled;
        if(ModuleManager.isModuleEnabled(ModuleManager.FOODORDERING) && Outlet.hasFood())
        {
            foodEnabled = true;
        }
        else
        {
            foodEnabled = false;
        }
        
        // Both available: the dialog asks, and its first command, Coffee, returns true. Neither
        // available: only a toast is shown.
        if(coffeeEnabled && foodEnabled)
        {      
            boolean coffee = Dialog.show("", "Add a coffee or a food item?", "Coffee", "Food");

            if(coffee)
            {
                addCoffee();
            }
            else
            {
                addFood();
            }
        }
        else if(foodEnabled)
        {
            addFood();
        }
        else if (coffeeEnabled)
        {
            addCoffee();
        }
        else
        {
            StateMachine.showToast("Nothing to order at this outlet!\ncontact adminstrator");
        }
    }
    
    private void addCoffee()
    {
            // callSerially queues the form change on the event dispatch thread, whatever thread
            // the sync callback arrives on.
            sm.currentCoffee = null;
            updateFirst();
            syncOrderWithServer(() -> Display.getInstance().callSerially(() -> sm.showForm("EditCoffee", null)));
    }
    
    private void updateFirst()
    {
        List<Coffee> coffees = (List<Coffee>) sm.currentOrder.getField("Coffees");
        List<Food> foods = (List<Food>)sm.currentOrder.getField("Food");
        // True only when both lists are null or empty. An order holding one food item gives false.
        EditCoffeeController.firstItem = (coffees == null || coffees.isEmpty()) && (foods == null || foods.isEmpty());
        
    }
    
    private void addFood()
    {
        sm.currentFood = null;
        updateFirst();
        syncOrderWithServer(() -> Display.getInstance().callSerially(() -> sm.showForm("EditFoodItem", null)));
    }
    
    /**
     * sync the current order and then place it
     */
    private void placeOrder()
    {
        Integer orderStatus = (Integer) sm.currentOrder.getField("State");
        if(orderStatus != null && orderStatus > 0)
        {
            Dialog.show("", "You can't place an order that's already in progress", "OK", null);
        }
        else
        {
            // Member and outlet are written first so the sync pushes them. sendOrder runs even
            // when the sync fails, because the failure path still calls the callback.
            updateOrder();
            syncOrderWithServer(()->sendOrder());
        }
        
    }
    
    /**
     * mark the order as a favourite, save and sync it, then go back
     */
    private void saveOrder()
    {
        // Unlike the other actions, saving has no State check. The outlet is set here even when
        // the selection is null, whereas updateOrder skips a null selection.
        sm.currentOrder.setValue("Favourite", true);
        sm.currentOrder.setValue("Outlet", Outlet.getSelectedOutlet());
        sm.currentOrder.confirmName();
        sm.currentOrder.write();
        
        updateOrder();
        sm.currentCoffee = null;
        syncOrderWithServer(()-> StateMachine.runOnEDT(()->sm.back()));
    }
    
    //<editor-fold defaultstate="collapsed" desc="sync order with server and callback">
    /**
     * sync the order then call the callback
     * the screen is blocked with a progress dialog while syncing
     * if a sync is already running the callback is called straight away
     * @param onDone callback 
     */
    private void syncOrderWithServer(Runnable onDone)
    {
        // While a sync is running, the callback runs at once against the order as it stands,
        // without waiting for the running sync.
        if(syncing)
        {
            if(onDone != null)
            {
                onDone.run();
            }
        }
        else
        {
            Log.p("syncing order");
            syncing = true;
            // The blocking progress dialog is disposed in both the success and failure callbacks.
            Dialog dlg = new InfiniteProgress().showInifiniteBlocking();

            Cypria.getInstance().updateRemoteDatabase(true, new Cypria.CypriaUpdateCallback() {

                @Override
                public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                    dlg.dispose();
                    finishedSync(onDone);
                }

                @Override
                public void onFailure(String message) {
                    dlg.dispose();
                    Log.p("There was an issue saving order:\n"+message);
                    // On failure the flag is cleared and the callback still runs, but the order is
                    // not reloaded under a new ID.
                    syncing = false;
                     if(onDone != null)
                    {
                        onDone.run();
                    }
                }
            });
        }
    }
    
    private void finishedSync(Runnable onDone)
    {
        // the sync may give the order a new ID, so reload the order under that ID
        int oldID = (Integer)sm.currentOrder.getField("ID");
        // If the IDs differ, sm.currentOrder is replaced by the locally stored record with the new
        // ID, so later writes and placement use it.
        int newID = Cypria.getInstance().getUpdatedID(sm.currentOrder);
        if(oldID != newID)
        {
            sm.currentOrder = (CoffeeOrder) new DataManager(CoffeeOrder.class).WHERE("ID").EQUAL_TO(newID).getOne();               
        }

        // Cleared before the callback so that a sync started from inside onDone is not skipped.
        syncing = false;
        if(onDone != null)
        {
            onDone.run();
        }
    }
    
    /**
     * update any data for the current order before sync
     */
    private void updateOrder()
    {
        // Outlet is overwritten only when a selection exists, so a previously stored outlet
        // survives a null selection.
        sm.currentOrder.setValue("Member", StateMachine.user);
        if(Outlet.getSelectedOutlet() != null)
        {
            sm.currentOrder.setValue("Outlet", Outlet.getSelectedOutlet());
        }
        sm.currentOrder.write();
    }
    
    /**
     * place the current order and go back once it is placed
     */
    private void sendOrder()
    {
        // The back navigation is sent to the event dispatch thread once placement completes.
        sm.currentOrder.placeOrder(()-> StateMachine.runOnEDT(()->sm.back()));
    }
    
    //</editor-fold>

}
