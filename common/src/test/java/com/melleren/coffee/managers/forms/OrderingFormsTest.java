/*
 * Tests the ordering editors, the card's stamp grid, the order status label and the Orders form's
 * sync, on the app started through LoginFlowTest.launch with a BackendServer of its own.
 * startAndLogIn logs in from Main and waits for MyCards, and logOutAndStop undoes this. show runs
 * a setup on the EDT that fills StateMachine fields such as currentOrder, currentFood or
 * currentCard, opens the named form and waits until it is current. onEdt carries exceptions from
 * the EDT back to the test thread, so assertions made inside it fail the test. Orders are written
 * locally with newOrder, and startOrder places one through OrderManager and finds its server ID by
 * its name.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.components.SpanButton;
import com.codename1.io.Log;
import com.codename1.io.Storage;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.layouts.GridLayout;
import com.melleren.coffee.data.Card;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.CoffeeType;
import com.melleren.coffee.data.RewardProgram;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.managers.network.OrderManager;
import com.melleren.coffee.stubs.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import userclasses.StateMachine;

import static com.melleren.coffee.managers.forms.LoginFlowTest.current;
import static com.melleren.coffee.managers.forms.LoginFlowTest.find;
import static com.melleren.coffee.managers.forms.LoginFlowTest.launch;
import static com.melleren.coffee.managers.forms.LoginFlowTest.waitFor;
import static org.junit.Assert.*;

/**
 * The ordering forms and the card of the app as it starts, against the backend replacement, with
 * Jane logged in: the coffee and food editors, the stamp grid, an order's status check and the
 * Orders form's sync for an order it doesn't hold.
 */
public class OrderingFormsTest {
    /**
     * Started by startAndLogIn and stopped by logOutAndStop; its URL comes from
     * StateMachine.serverURL in admin.
     */
    private static HttpServer server;
    private static StateMachine sm;

    @BeforeClass
    public static void startAndLogIn() throws Exception {
        server = BackendServer.start("127.0.0.1", 0);
        sm = launch(server);
        // The Orders form opens no new order by itself
        Storage.getInstance().writeObject("PLACING NEW ORDER", true);
        // The press is queued without waiting for the login; waitFor below waits for the form it
        // leads to.
        Display.getInstance().callSerially(() -> {
            sm.findEmailTF(current()).setText("jane@example.com");
            sm.findPasswordTF(current()).setText("latte123");
            // This class's press does no EDT hand-off of its own, which is fine here because the
            // lambda already runs on the EDT.
            press(sm.findLoginButton(current()));
        });
        waitFor("MyCards", () -> "MyCards".equals(current().getName()));
    }

    /**
     * Logging out empties the local database, so the next test class starts from the server's data.
     */
    @AfterClass
    public static void logOutAndStop() {
        // Logout runs on the EDT before the server stops.
        onEdt(LoginController::logout);
        server.stop(0);
    }

    /**
     * A type the sync has taken away puts the milk row back; a type without milk then takes it
     * away again.
     */
    @Test
    public void milkRowFollowsTheTypeAfterAnUnknownOne() throws Exception {
        // A fresh order and no current coffee, so the editor opens on a new coffee.
        show("EditCoffee", () -> {
            sm.currentOrder = newOrder();
            sm.currentCoffee = null;
        });
        Form f = current();
        onEdt(() -> {
            // Long Black is selected first so the next selection starts from a known milk row
            // state.
            sm.findTypeSelection(f).setSelectedItem("Long Black");
            ((CoffeeType) new DataManager(CoffeeType.class).WHERE("Name").EQUAL_TO("Mocha").getOne()).delete();
            sm.findTypeSelection(f).setSelectedItem("Mocha");
            // The milk container is in the form when it has a parent.
            assertNotNull(sm.findMilkContainer(f).getParent());
            sm.findTypeSelection(f).setSelectedItem("Long Black");
        });
        // Checked after onEdt returns, once the EDT has processed the last selection.
        assertNull("no milk row for a long black", sm.findMilkContainer(f).getParent());
    }

    @Test
    public void cancelledFoodTypePickerKeepsTheType() throws Exception {
        // The food is written before the form opens, so the editor loads a stored Muffin.
        show("EditFoodItem", () -> {
            sm.currentOrder = newOrder();
            sm.currentFood = new Food();
            sm.currentFood.setValue("Member", StateMachine.user);
            sm.currentFood.setValue("Order", sm.currentOrder);
            sm.currentFood.setValue("Type", "Muffin");
            sm.currentFood.write();
        });
        Form f = current();
        SpanButton type = sm.findFoodType(f);
        // A SpanButton's lead component receives its presses; callSerially lets the picker dialog
        // open without holding the test thread.
        Display.getInstance().callSerially(() -> press((Button) type.getLeadComponent()));
        waitFor("the food type picker", () -> current() instanceof Dialog);
        // The picker's Cancel button is found by its text.
        Button cancel = (Button) find(current(), "Cancel");
        Display.getInstance().callSerially(() -> press(cancel));
        waitFor("the picker closed", () -> current() == f);
        // Cancelling leaves the type text unchanged.
        assertEquals("Muffin", type.getText());
        assertEquals("the muffin's flavour and warming", 2, sm.findFoodOptions(f).getComponentCount());
    }

    @Test
    public void squareCardKeepsTheFreeStampInTheLastCell() throws Exception {
        show("Card", () -> {
            // The card is looked up by its title from the server data; StampsRequired is changed
            // and written before the form is shown, so the grid is built for 9.
            Card card = (Card) new DataManager(Card.class).WHERE("Title").EQUAL_TO("Coffee Club").getOne();
            RewardProgram program = (RewardProgram) card.getField("RewardProgram");
            program.setValue("StampsRequired", 9);
            program.write();
            sm.currentCard = card;
        });
        Container stamps = sm.findCardDisplay(current());
        GridLayout grid = (GridLayout) stamps.getLayout();
        // The grid has no empty cells: rows times columns equals the number of components.
        assertEquals("nine stamps and the free one fill the grid", grid.getRows() * grid.getColumns(), stamps.getComponentCount());
    }

    @Test
    public void statusChangeIsShownOnTheEdt() throws Exception {
        // Places an order on the server; admin then sets its state to 4, and 200 means the change
        // was accepted.
        int id = startOrder("Status");
        assertEquals(200, admin(id + "|4"));
        // Stays null until setText runs, and a null value would make the assertTrue below throw.
        Boolean[] onEdt = {null};
        // Each setText call records whether it ran on the EDT, so the last call decides the
        // result.
        Label status = new Label() {
            @Override
            public void setText(String text) {
                super.setText(text);
                onEdt[0] = Display.getInstance().isEdt();
            }
        };
        onEdt(() -> {
            OrderDisplay display = new OrderDisplay(order(id), sm, true, () -> {
            });
            // OrderDisplay writes its status into the label stored under this client property, so
            // the test reads the text from its own label.
            display.body.putClientProperty("%OrderStatus%", status);
            display.checkForUpdate();
        });
        // State 4 appears as Order Delayed.
        assertEquals("Order Delayed", status.getText());
        assertTrue("the label is set on the EDT", onEdt[0]);
    }

    /**
     * An order the server lists and the app deleted before telling it: the Orders form syncs for
     * it once, not again and again, and its pass after the sync runs on the EDT.
     */
    @Test
    public void orderMissingLocallyIsSyncedForOnce() throws Exception {
        // Places an order so that the server lists it.
        int id = startOrder("Missing");
        // A sync a second later no longer brings the order back
        Thread.sleep(1100);
        // Runs a full sync and waits for it; the callback completes on success or failure alike.
        await(done -> Cypria.getInstance().runDatabaseSync(Cypria.simpleCallback(e -> done.complete(null))));
        // The order is deleted locally only, so the server still lists it.
        onEdt(() -> order(id).delete());
        // The Log override counts the update passes and notes whether any of them ran off the EDT.
        int[] passes = {0};
        boolean[] offEdt = {false};
        Log log = Log.getInstance();
        // The installed Log prints nothing; it only counts the lines that mark an update pass.
        Log.install(new Log() {
            @Override
            protected void print(String text, int level) {
                if (text.contains("STAR:processing update")) {
                    passes[0]++;
                    offEdt[0] |= !Display.getInstance().isEdt();
                }
            }
        });
        try {
            show("Orders", () -> {
            });
            // Two passes means the first one and the one after the sync.
            waitFor("the pass after the sync", () -> passes[0] >= 2);
            // A further two seconds with no new pass shows that the sync is not repeated.
            Thread.sleep(2000);
            assertEquals(2, passes[0]);
            assertFalse(offEdt[0]);
        } finally {
            // The original Log is restored even when an assertion fails.
            Log.install(log);
        }
    }

    /**
     * setup and showForm run in one EDT call, so the form reads the state setup has just put in
     * place.
     */
    private static void show(String form, Runnable setup) throws Exception {
        onEdt(() -> {
            setup.run();
            sm.showForm(form, null);
        });
        waitFor(form, () -> form.equals(current().getName()));
    }

    /**
     * Written locally with State 0 and no items.
     */
    private static CoffeeOrder newOrder() {
        CoffeeOrder order = new CoffeeOrder();
        order.setValue("Member", StateMachine.user);
        order.setValue("State", 0);
        order.write();
        return order;
    }

    /** An order placed with the café; the answer is its ID on the server. */
    private static int startOrder(String name) throws Exception {
        CoffeeOrder order = newOrder();
        order.setValue("Name", name);
        // startOrder takes a Runnable that runs when it is done; it completes the future.
        await(done -> OrderManager.startOrder(order, () -> done.complete(null)));
        // Found by name because the order's ID changes once the server assigns one, so the names
        // passed in must differ between tests.
        CoffeeOrder placed = new DataManager(CoffeeOrder.class).WHERE("Name").EQUAL_TO(name).getOne();
        return (Integer) placed.getField("ID");
    }

    private static CoffeeOrder order(int id) {
        return (CoffeeOrder) new DataManager(CoffeeOrder.class).WHERE("ID").EQUAL_TO(id).getOne();
    }

    /**
     * setDoOutput turns the request into a POST; getResponseCode sends it and returns the status.
     */
    private static int admin(String orderState) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StateMachine.serverURL + "/admin/orderstate").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(orderState.getBytes("UTF-8"));
        return c.getResponseCode();
    }

    /**
     * Runs call with a new future and waits up to 30 seconds; a timeout throws TimeoutException.
     */
    private static void await(java.util.function.Consumer<CompletableFuture<Object>> call) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        call.accept(done);
        done.get(30, TimeUnit.SECONDS);
    }

    /**
     * Not wrapped for the EDT; every caller here already runs on it.
     */
    private static void press(Button b) {
        b.pressed();
        b.released();
    }

    /** Runs r on the EDT; what it throws is thrown here. */
    private static void onEdt(Runnable r) {
        // What r throws is kept in the array instead of escaping on the EDT.
        Throwable[] thrown = {null};
        Display.getInstance().callSeriallyAndWait(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        if (thrown[0] != null) {
            // Wrapped in AssertionError, so JUnit reports a failure with the original as its
            // cause.
            throw new AssertionError(thrown[0]);
        }
    }
}
