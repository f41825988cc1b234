/*
 * Builds and drives the UI block for one CoffeeOrder, either as a full order summary or as a
 * compact favourite row. The constructor picks the container by mainDisplay, wires the order, edit
 * and delete buttons, then fills in the name and the merged item lines. updateOrderControls maps
 * the order's State field to button text, enabled flags and a single order-button listener, and
 * runs the caller's onUpdate once a place or cancel finishes. checkForUpdate polls the order
 * status off the EDT and rewrites the order and its controls when the state moves. The deleted
 * flag is set once a confirmed remote delete has removed the block from its parent.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.components.InfiniteProgress;
import com.codename1.io.Log;
import com.codename1.l10n.SimpleDateFormat;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.melleren.coffee.data.Coffee;
import com.melleren.coffee.data.Coffee.ItemSummary;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.uimanager.FormManager;

import userclasses.StateMachine;

class OrderDisplay {

    /**
     * Static formatter that gives day and month, e.g. 5 March becomes "05/03"; it is used only for
     * the fallback order name.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
    boolean deleted = false;
    /**
     * Keeps a second checkForUpdate from starting while a status poll is still blocking.
     */
    private boolean updatePending = false;
    CoffeeOrder order;
    StateMachine sm;
    Runnable onUpdate;
    /**
     * Chooses the container layout and is passed, inverted, to placeOrder.
     */
    private final boolean mainDisplay;
    Container body;

    public OrderDisplay(CoffeeOrder order, StateMachine sm, boolean mainDisplay, Runnable onUpdate) {
        this.order = order;
        this.sm = sm;
        this.onUpdate = onUpdate;
        this.mainDisplay = mainDisplay;
        // Only the summary layout hides its progress spinner up front; both branches wire the
        // buttons before the items are filled in.
        if (mainDisplay) {
            body = sm.createContainer("OrderSummary");
            InfiniteProgress ip = sm.findInfiniteProgress(body);
            if (ip != null) {
                ip.setVisible(false);
            }
            setupButtonActions();
        } else {
            body = sm.createContainer("FavouriteCoffeeRow");
            setupButtonActions();
        }
        setupOrderDisplay();
    }

    private void setupOrderDisplay() {
        DataUI.setTAtoField((TextArea) sm.findOrderName(body), order, "Name");
        // When Name is null or blank, the text area shows "Ordered: " plus today's date, e.g.
        // "Ordered: 05/03".
        if (order.getField("Name") == null || "".equals(((String) order.getField("Name")).trim())) {
            ((TextArea) sm.findOrderName(body)).setText("Ordered: " + sdf.format(new Date()));
        }
        Container mainContainer = sm.findMainContainer(body);
        addItems(mainContainer);
    }

    public Container getBody() {
        return body;
    }

    private void setupButtonActions() {
        updateOrderControls();
        setupEditButton();
        setupDeleteButton();
    }

    private void setupEditButton() {
        Button editButton = sm.findEditButton(body);
        editButton.addActionListener(e -> {
            sm.currentOrder = order;
            sm.showForm("Order", null);
        });
    }

    private void setupDeleteButton() {
        Button deleteButton = sm.findDeleteButton(body);
        deleteButton.addActionListener(e -> {
            boolean confirmed = Dialog.show("", "Delete order?", "Yes", "No");
            // The remote update starts only when the user confirms and deleteOrder returns true;
            // otherwise the tap does nothing more.
            if (confirmed && order.deleteOrder()) {
                Cypria.getInstance().updateRemoteDatabase(true,
                        new Cypria.CypriaUpdateCallback() {
                    @Override
                    public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                        // If the block is already detached, deleted stays false and the side menu
                        // is not reloaded.
                        Container p = body.getParent();
                        if (p != null) {
                            deleted=true;
                            p.removeComponent(body);
                            p.revalidate();
                            FormManager.getInstance(sm).reloadSideMenu(p.getComponentForm());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        sm.showToast("There was an issue deleting:\n" + message);
                    }
                });
            }
        });
    }

    public void updateOrderControls() {
        // A missing State is treated as 0, the not-yet-ordered case.
        Integer orderState = (Integer) order.getField("State");
        if (orderState == null) {
            orderState = 0;
        }
        Button orderButton = sm.findOrderButton(body);
        // Listeners are removed first because this method runs again after every state change;
        // without this, one tap would fire several order actions.
        DataUI.removeAllActionListeners(orderButton);
        String statusText = "Ready to order";
        boolean enabled = true;
        boolean cancel = false;
        // States 1 to 4 make the button "Cancel Order", state 5 disables it with "In progress",
        // and 0 or any other value offers "Order Now". For example, State 3 shows "Order Received"
        // with a cancel action.
        switch (orderState) {
            case 1: //order placed
                cancel = true;
                statusText = "Order sent";
                break;
            case 2: //order received
            case 3:
                cancel = true;
                statusText = "Order Received";
                break;
            case 4: //order late
                cancel = true;
                statusText = "Order Delayed";
                break;
            case 5: //order ready
                enabled = false;
                statusText = "Order Ready in store";
                break;
            default: //coffee not ordered yet
        }
        Button deleteButton = sm.findDeleteButton(body);
        // The delete button is disabled together with the order button only while the order is
        // ready in store.
        deleteButton.setEnabled(enabled);
        orderButton.setEnabled(enabled);
        if (enabled) {
            if (cancel) {
                orderButton.setText("Cancel Order");
                orderButton.addActionListener(e -> {
                    order.cancelOrder(() -> onUpdate.run());
                });
            } else {
                orderButton.setText("Order Now");
                orderButton.addActionListener(e -> {
                    // A favourite row passes true here and the summary block passes false.
                    order.placeOrder(() -> onUpdate.run(), !mainDisplay);
                });
            }
        } else {
            orderButton.setText("In progress");
        }
        Label orderStatus = sm.findOrderStatus(body);
        // Not every layout has a status label, hence the null check.
        if (orderStatus != null) {
            orderStatus.setText(statusText);
        }

    }

    private void addItems(Container coffeesContainer) {
        // Coffees and food are merged into ItemSummary entries before anything is displayed, and a
        // null list counts as empty.
        List<ItemSummary> summaries = new ArrayList<>();
        List<Coffee> coffees = (List<Coffee>) order.getField("Coffees");
        if (coffees == null) {
            coffees = new ArrayList<>();
        }
        for (Coffee c : coffees) {
            addToSummaries(summaries, c);
        }
        List<Food> food = (List<Food>) order.getField("Food");
        if (food == null) {
            food = new ArrayList<>();
        }
        for (Food f : food) {
            addToSummaries(summaries, f);
        }
        for (ItemSummary cs : summaries) {
            Container summaryDisplay = cs.getCoffeeSummaryDisplay(sm);
            coffeesContainer.addComponent(summaryDisplay);
        }
    }

    private void addToSummaries(List<ItemSummary> summaries, Coffee c) {
        // Linear scan in which the first summary of the same type absorbs the item; for example, a
        // later match with a null Count adds 1. Only an unmatched item creates a new summary.
        for (ItemSummary cs : summaries) {
            if (cs.sameType(c)) {
                Integer count = (Integer) c.getField("Count");
                if (count == null) {
                    count = 1;
                }
                cs.count += count;
                return;
            }
        }
        summaries.add(ItemSummary.createFrom(c));
    }

    /**
     * Applies the same merge as the Coffee overload to Food items.
     */
    private void addToSummaries(List<ItemSummary> summaries, Food food) {
        for (ItemSummary cs : summaries) {
            if (cs.sameType(food)) {
                Integer count = (Integer) food.getField("Count");
                if (count == null) {
                    count = 1;
                }
                cs.count += count;
                return;
            }
        }
        summaries.add(ItemSummary.createFrom(food));
    }

    void checkForUpdate() {
        // The spinner is hidden first and shown again only if no poll is already pending.
        InfiniteProgress ip = sm.findInfiniteProgress(body);
        if (ip != null) {
            ip.setVisible(false);
        }
        if (!updatePending) {
            updatePending = true;
            if (ip != null) {
                ip.setVisible(true);
            }
            // invokeAndBlock runs the status request off the EDT and returns only when it has
            // finished, so the lines after it run once the poll is done.
            Display.getInstance().invokeAndBlock(() -> {
                int state = (int) order.getField("State");
                int newState = OrderManager.orderStatus(order);
                // The order is written and the form reloaded only when the state actually changed;
                // the controls and the form are updated on the EDT.
                if (state != newState) {
                    order.setValue("State", newState);
                    order.write();
                    Display.getInstance().callSeriallyAndWait(() -> {
                        updateOrderControls();
                        sm.reloadForm();
                    });
                }
            });
            Log.p("update complete");
            // Revalidating here applies any layout change from the refreshed controls; the flag is
            // cleared last so the next poll can start.
            body.revalidate();
            if (ip != null) {
                ip.setVisible(false);
            }
            updatePending = false;
        }
    }
}
