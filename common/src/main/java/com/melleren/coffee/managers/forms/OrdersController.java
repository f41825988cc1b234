/*
 * Runs the screen that lists the user's active coffee orders and keeps that list current by
 * polling. After the form shows, a one-off half-second timer checks the outlet and whether
 * ordering is available. It may then open the new-order form before it builds the list and starts
 * a repeating ten-second poll. Each poll reads order IDs and states from OrderManager, copies
 * changed states into the local CoffeeOrder records and adds or refreshes an OrderDisplay row per
 * order; a missing local record triggers a database sync and a second pass. Local orders whose
 * state is zero or below lose their row and, unless marked favourite, are deleted. The
 * updateInProgress and missingOrdersSync flags keep passes from overlapping and syncs from
 * repeating.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.io.Log;
import com.codename1.io.Storage;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.SideMenuBar;
import com.codename1.ui.Toolbar;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.util.UITimer;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.managers.ModuleManager;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.uimanager.FormController;
import org.cynodex.uimanager.FormManager;

import userclasses.StateMachine;

public class OrdersController extends FormController {
    private Container logoDisplay;
    /**
     * Decremented each time an order row is removed; only the step that lands exactly on zero
     * removes titleCont from its parent.
     */
    private int progressCount;
    private Container titleCont;
    private UITimer updateCycle;
    /**
     * populateOrderList sets this to an empty list, and getDisplayForOrder iterates it to find an
     * order's existing row.
     */
    List<OrderDisplay> orderDisplays = null;
    private boolean updateInProgress = false;
    private boolean missingOrdersSync = false;

    @Override
    public void beforeShow() {
        Log.p("STAR:orders page before show");
        // Built fresh on every show; it is the placeholder that checkForExpiredOrders puts in the
        // saved-orders container whenever that container is left empty.
        logoDisplay = new Container(new BorderLayout(BorderLayout.CENTER_BEHAVIOR_CENTER_ABSOLUTE));
        logoDisplay.add("Center", new Label(sm.getLogoImage()));

        setupNewButtonAction();
    }

    @Override
    public void postShow() {
        //do login checks and launch order updates
        Log.p("STAR:orders page post show");

        // Runs 500 ms after the form appears, once, because the repeat flag passed to schedule is
        // false; the order matters, since the availability checks run before any new-order
        // redirect or list build.
        UITimer t = new UITimer(() -> {
            Outlet.checkOutletSelected();
            confirmModule();
            checkNewOrder();
            populateOrderList();
        });
        t.schedule(500,false, f);
    }

    @Override
    public void exit() {}

    @Override
    public void onResume() {
    }

    @Override
    public boolean allowBack() {
        return true;
    }

    @Override
    public void refresh() {
        confirmModule();
        updateOrders();
    }

    private void confirmModule() {
        if (!checkModuleEnabled()) {
            LoginController.completeLogin(sm);
        }
    }

    private void checkNewOrder() {
        // A null flag counts as false. The flag is written as true before the new-order form
        // opens, so this automatic redirect happens only while the stored flag is unset or false.
        Boolean placingNewOrder = (Boolean) Storage.getInstance().readObject("PLACING NEW ORDER");

        if ((placingNewOrder==null || placingNewOrder==false) && !ordersInProgress()) {
            Storage.getInstance().writeObject("PLACING NEW ORDER", true);
            createNewOrder();
        }

    }

    /**
     * True as soon as any order has a state above zero; for example, {12:0, 15:2} returns true
     * because order 15 has state 2.
     */
    private boolean ordersInProgress() {
        Map<Integer,Integer> orders = OrderManager.getMyOrders();
        boolean inProgress = false;
        for (Integer id : orders.keySet()) {
            Integer state = orders.get(id);
            if (state > 0) {
                inProgress = true;
                break;
            }
        }
        return inProgress;
    }

    private boolean checkModuleEnabled() {
        return ModuleManager.isOrderingAvailable();
    }

    private void populateOrderList() {
        Log.p("STAR:populating orders list");
        Container savedOrdersContainer = sm.findSavedOrders(f);
        // Clears both the visible rows and the tracking list so that the update pass below
        // rebuilds every row from scratch.
        savedOrdersContainer.removeAll();
        orderDisplays = new ArrayList<>();

        savedOrdersContainer.addPullToRefresh(()->updateOrders());

        updateOrders();
        setupOrderUpdate();

    }

    private OrderDisplay getOrderContainer(CoffeeOrder o, Boolean includeControls) {
        return new OrderDisplay(o, sm, includeControls, ()->orderUpdate());
    }

    private void orderUpdate() {
        Display.getInstance().callSerially(() -> {
            Log.p("STAR:order update");

            updateOrders();
            FormManager.getInstance(sm).refreshForm(f);
            SideMenuBar.closeCurrentMenu();
        });
    }

    @Override
    public void setupTitlebar(Toolbar tb) {
        FavouritesSideMenu.addMenu(tb, sm, ()->orderUpdate());
    }

    private void setupNewButtonAction() {
        Button newOrder = sm.findNewOrderButton(f);

        DataUI.removeAllActionListeners(newOrder);
        newOrder.addActionListener(e->{
            Log.p("STAR:new order pressed");
            createNewOrder();
        });
        sm.findLabel1(f).setText(StateMachine.defaultIcon.toUpperCase());
    }

    private void createNewOrder() {
        StateMachine.runOnEDT(()-> {
            sm.currentOrder = null;
            sm.showForm("Order", null);
        });
    }

    private void setupOrderUpdate() {
        if (updateCycle==null) {
            // The timer is created only once, but each call schedules it again to repeat every 10
            // seconds against form f.
            updateCycle = new UITimer(()->processUpdate());
        }
        updateCycle.schedule(1000*10,true, f);
    }

    private void updateOrders() {
        processUpdate();
    }

    private void processUpdate() {
        // An overlapping call is dropped and logged, not queued, so its changes appear only on the
        // next timer tick, pull-to-refresh or order callback.
        if (updateInProgress) {
            Log.p("STAR:update in progress");
        }
        else {
            Log.p("STAR:processing update");

            updateInProgress = true;
            List<CoffeeOrder> toBeUpdated = new ArrayList<>();
            // When an order ID has no local record, a database sync is started and processUpdate
            // runs again on the EDT after its callback; that pass starts no further sync, so an ID
            // the sync never brings is looked for again on the next update. The orders already
            // found are still shown right away, without waiting for the sync.
            if (populateNeedsUpdating(toBeUpdated) && !missingOrdersSync) {
                missingOrdersSync = true;
                Cypria.getInstance().runDatabaseSync(Cypria.simpleCallback(e -> Display.getInstance().callSerially(() -> {
                    processUpdate();
                    missingOrdersSync = false;
                })));
            }
            updateOrders(toBeUpdated);
            updateInProgress = false;
        }
    }

    private boolean populateNeedsUpdating(List<CoffeeOrder> toBeUpdated) {
        boolean result = false;
        Map<Integer,Integer> orders = OrderManager.getMyOrders();
        for (Integer id : orders.keySet()) {
            Integer state = orders.get(id);
            // Each ID from OrderManager is looked up on its own. A missing local record only makes
            // the method return true, and that order is left out of toBeUpdated.
            CoffeeOrder order = (CoffeeOrder) new DataManager(CoffeeOrder.class)
                    .WHERE("ID").EQUAL_TO(id)
                    .getOne();
            if (order==null) {
                result = true;
            }
            else {
                int currentState = (int) order.getField("State");
                // The server state wins; for example, server state 2 against local state 1 writes
                // 2 to the record before the order is queued for display.
                if (state!=currentState) {
                    order.setValue("State", state);
                    order.write();
                }
                toBeUpdated.add(order);
            }
        }
        return result;
    }

    private void updateOrders(List<CoffeeOrder> orders) {
        Log.p("STAR:updaing orders");
        Container savedOrdersContainer = sm.findSavedOrders(f);
        for (CoffeeOrder order : orders) {
            // Any order handed in takes out the logo placeholder, even one whose state is too low
            // to get a row; checkForExpiredOrders puts the logo back if the container is left
            // empty.
            if (savedOrdersContainer.contains(logoDisplay)) {
                savedOrdersContainer.removeComponent(logoDisplay);
            }

            OrderDisplay od = getDisplayForOrder(order);
            if (od==null) {
                // Only orders with a state above zero get a new row, while an order that already
                // has a row only has its controls refreshed.
                Integer state = (Integer) order.getField("State");
                if (state > 0) {
                    addOrderDisplay(order, savedOrdersContainer);
                }
            }
            else {
                od.updateOrderControls();
            }

        }
        checkForExpiredOrders();
    }

    private void addOrderDisplay(CoffeeOrder order, Container container) {

        OrderDisplay od = getOrderContainer(order, true);
        orderDisplays.add(od);
        container.addComponent(od.getBody());
        container.revalidate();
        FormManager.getInstance(sm).reloadSideMenu(f);
    }

    private void checkForExpiredOrders() {
        // Scans every local CoffeeOrder record, not just those returned by the latest poll, so
        // finished orders are cleaned up wherever they came from.
        List<CoffeeOrder> otherOrders = new DataManager(CoffeeOrder.class).get();
        boolean orderRemoved = false;
        for (CoffeeOrder ord : otherOrders) {
            int state = (int) ord.getField("State");
            if (state<=0) {
                checkAndRemoveFinishedOrder(ord);
                // This is set for every finished record, even one with no row, so the side menu
                // reloads whenever any finished order exists locally.
                orderRemoved = true;
            }
        }
        if (orderRemoved) {
            FormManager.getInstance().reloadSideMenu(f);
        }

        Container savedOrdersContainer = sm.findSavedOrders(f);
        if (savedOrdersContainer.getComponentCount() == 0) {
            savedOrdersContainer.addComponent(logoDisplay);
        }
    }

    private void checkAndRemoveFinishedOrder(CoffeeOrder order) {
        // An order is finished only if it still has a row on this screen; a finished record
        // without a row is left as it is.
        OrderDisplay od = getDisplayForOrder(order);

        if (od!=null) {
            removeOrderDisplay(od);
            finishOrder(order);
        }
    }

    private void finishOrder(CoffeeOrder order) {
        Boolean favourite = (Boolean) order.getField("Favourite");

        // A missing Favourite value counts as false, so the order is deleted; favourites stay in
        // storage after their row goes.
        if (favourite==null || !favourite) {
            order.deleteOrder();
        }
        FormManager.getInstance(sm).reloadSideMenu(f);
    }

    private void removeOrderDisplay(OrderDisplay od) {
        orderDisplays.remove(od);
        Container savedOrdersContainer = sm.findSavedOrders(f);
        savedOrdersContainer.removeComponent(od.getBody());
        progressCount--;
        if (progressCount==0) {
            removeProgressTitle();
        }
        FormManager.getInstance(sm).reloadSideMenu(f);
    }

    /**
     * Rows are matched by the "ID" field. A match also swaps in the fresh record, so the row's
     * later control updates read the current state.
     */
    private OrderDisplay getDisplayForOrder(CoffeeOrder order) {
        int orderID = (int) order.getField("ID");

        for (OrderDisplay display : orderDisplays) {
            int otherID = (int) display.order.getField("ID");
            if (orderID == otherID) {
                display.order = order;
                return display;
            }
        }
        return null;
    }

    private void removeProgressTitle() {
        // titleCont is detached only if it currently has a parent, so a repeated removal does
        // nothing.
        Container p = titleCont.getParent();
        if (p != null) {
            p.removeComponent(titleCont);
        }
    }
}
