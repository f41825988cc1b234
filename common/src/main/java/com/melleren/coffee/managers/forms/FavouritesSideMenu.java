/*
 * Adds a "Favourites" section to a toolbar's side menu when ordering is available and favourite
 * orders exist: a title label, then one order display body per favourite, built without controls.
 * Each entry is paired with an empty command marked not actionable, and the caller's update
 * callback is passed on to every order display.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.ui.Command;
import com.codename1.ui.Label;
import com.codename1.ui.Toolbar;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.managers.ModuleManager;

import java.util.List;

import org.cynodex.uimanager.FormManager;

import userclasses.StateMachine;

class FavouritesSideMenu {

    static void addMenu(Toolbar tb, StateMachine sm, Runnable onUpdate) {
        if (ModuleManager.isOrderingAvailable()) {
            List<CoffeeOrder> favOrders = CoffeeOrder.getFavourites();
            // A null or empty favourites list adds nothing, not even the title.
            if (favOrders != null && !favOrders.isEmpty()) {
                Label l = new Label("Favourites");
                l.setUIID("SideMenuTitle");
                FormManager.addComponentToSideMenu(tb, l, getEmptyRightCommand());
                addOrdersToSideMenu(tb, favOrders, sm, onUpdate);
            }
        }
    }

    /**
     * Builds a fresh placeholder command per entry with an empty label and the "Actionable" client
     * property set to false.
     */
    private static Command getEmptyRightCommand() {
        Command cmd = new Command("");
        cmd.putClientProperty("Actionable", Boolean.FALSE);
        return cmd;
    }

    private static void addOrdersToSideMenu(Toolbar tb, List<CoffeeOrder> favOrders, StateMachine sm, Runnable onUpdate) {
        for (CoffeeOrder co : favOrders) {
            addFavOrderToSideMenu(tb, co, sm, onUpdate);
        }
    }

    private static void addFavOrderToSideMenu(Toolbar tb, CoffeeOrder co, StateMachine sm, Runnable onUpdate) {
        FormManager.addComponentToSideMenu(tb, getOrderContainer(co, false, sm, onUpdate).getBody(), getEmptyRightCommand());
    }

    private static OrderDisplay getOrderContainer(CoffeeOrder o, Boolean includeControls, StateMachine sm, Runnable onUpdate) {
        return new OrderDisplay(o, sm, includeControls, onUpdate);
    }
}
