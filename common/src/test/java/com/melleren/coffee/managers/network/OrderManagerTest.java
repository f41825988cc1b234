/*
 * Tests OrderManager and CardManager against a BackendServer on a free port, using a local
 * database of their own instead of the app. logInAndSync logs in through AuthenticatedUser and
 * stores the passcode in StateMachine and in Cypria. It registers the data classes only when
 * Coffee is not yet registered, marks the member's tables for sync, clears and initialises the
 * database, and loads the member into StateMachine.user. Tests write orders with newOrder, push
 * them with OrderManager or updateRemoteDatabase, change their state through the server's admin
 * endpoints and read them back with order, state and get. await and callback turn the asynchronous
 * callbacks into a value, or a failure message, returned within 30 seconds.
 */
package com.melleren.coffee.managers.network;

import com.codename1.io.Log;
import com.codename1.ui.Display;
import com.melleren.coffee.data.Card;
import com.melleren.coffee.data.Coffee;
import com.melleren.coffee.data.CoffeeExtra;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.CoffeeType;
import com.melleren.coffee.data.ExtraType;
import com.melleren.coffee.data.LoyaltyProduct;
import com.melleren.coffee.data.Member;
import com.melleren.coffee.data.MilkType;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.data.RewardProgram;
import com.melleren.coffee.data.SizeOption;
import com.melleren.coffee.data.Stamp;
import com.melleren.coffee.data.SweetnerType;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.data.foodordering.FoodChoice;
import com.melleren.coffee.data.foodordering.FoodOption;
import com.melleren.coffee.data.foodordering.FoodType;
import com.melleren.coffee.stubs.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.cynodex.auth.AuthenticatedUser;
import org.cynodex.auth.AuthenticationResult;
import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import userclasses.StateMachine;

import static org.junit.Assert.*;

/**
 * OrderManager and CardManager against the backend replacement, started in-process: Jane logs in
 * through AuthenticatedUser and her data is synced into a local database first.
 */
public class OrderManagerTest {
    /**
     * Database name different from the one DataModelTest uses.
     */
    private static final String DB = "OrderManagerTest";
    private static HttpServer server;

    @BeforeClass
    public static void logInAndSync() throws Exception {
        if (!Display.isInitialized()) {
            Display.init(new java.awt.Container());
        }
        server = BackendServer.start("127.0.0.1", 0);
        // admin and get build their URLs from StateMachine.serverURL, so this must run before any
        // test.
        StateMachine.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
        // The event's source is the AuthenticationResult, which the future carries back.
        AuthenticationResult result = (AuthenticationResult) await(done -> AuthenticatedUser.getUserWithCredentials(
                "jane@example.com", "latte123", e -> done.complete(e.getSource())));
        assertEquals(AuthenticationResult.Status.SUCCESS, result.getStatus());
        StateMachine.passCode = result.getUser().getPasscode();
        // Cypria gets the same passcode the app would hand it after a login.
        Cypria.setAdditionalData(StateMachine.passCode);
        Cypria cypria = Cypria.getInstance();
        // Another test class in the same JVM may already have registered the classes.
        if (!cypria.isRegistered(Coffee.class)) {
            cypria.register(Card.class, RewardProgram.class, Stamp.class, CoffeeOrder.class, Coffee.class, CoffeeExtra.class,
                    CoffeeType.class, SweetnerType.class, ExtraType.class, MilkType.class, Member.class, Outlet.class,
                    SizeOption.class, LoyaltyProduct.class, Food.class, FoodChoice.class, FoodOption.class, FoodType.class);
        }
        // Only these member-owned tables take part in sync; the type and outlet tables do not.
        cypria.registerSync(Card.class, Stamp.class, CoffeeOrder.class, Coffee.class, CoffeeExtra.class, Food.class, Member.class);
        cypria.clearDatabase(DB);
        // An exception from initializeDatabase completes the future with the exception, so the
        // assertion below shows it instead of waiting out the timeout.
        Object status = await(done -> {
            try {
                cypria.initializeDatabase(DB, callback(done));
            } catch (Exception e) {
                done.complete(e);
            }
        });
        // Success completes with an UpdateStatus; a failure completes with its message or
        // exception, which ends up in the assertion text.
        assertTrue("first sync: " + status, status instanceof DatabaseUpdate.UpdateStatus);
        // Looks up the local member row whose ID matches the user the server authenticated.
        StateMachine.user = (Member) new DataManager(Member.class).WHERE("ID").EQUAL_TO(result.getUser().getUserId()).getOne();
        assertEquals("Jane", StateMachine.user.getField("FirstName"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void placedOrderFollowsTheCafeAndCanBeCancelled() throws Exception {
        CoffeeOrder order = newOrder("Morning");
        // Before its first sync an order has a negative local ID.
        assertTrue("a local order has a temporary ID", (Integer) order.getField("ID") < 0);
        await(done -> OrderManager.startOrder(order, () -> done.complete(null)));
        // getUpdatedID gives the ID the server assigned to the local order.
        int id = Cypria.getInstance().getUpdatedID(order);
        assertTrue("the server gave the order its own ID", id > 0);
        // A started order is in state 1.
        assertEquals(1, state(id));
        // The coffee's OrderID was moved to the server ID along with its order.
        assertNotNull("the coffee follows its order's new ID", new DataManager(Coffee.class).WHERE("OrderID").EQUAL_TO(id).getOne());

        assertEquals(200, admin("/admin/orderstate", id + "|4"));
        // After the admin call, orderStatus and getMyOrders both report state 4.
        assertEquals(4, OrderManager.orderStatus(order(id)));
        assertEquals(Integer.valueOf(4), OrderManager.getMyOrders().get(id));

        await(done -> OrderManager.cancelOrder(order(id), () -> done.complete(null)));
        // Cancelling puts the order back to state 0.
        assertEquals(0, state(id));
        assertEquals(Integer.valueOf(0), OrderManager.getMyOrders().get(id));
    }

    /**
     * A favourite placed again at another outlet: the outlet is only set on the order in memory.
     */
    @Test
    public void orderIsStartedAsItStands() throws Exception {
        CoffeeOrder order = newOrder("Favourite");
        // Outlet 1 is written and synced, so the stored order starts at that outlet.
        order.setValue("Outlet", new DataManager(Outlet.class).WHERE("ID").EQUAL_TO(1).getOne());
        order.write();
        await(done -> Cypria.getInstance().updateRemoteDatabase(true, callback(done)));
        CoffeeOrder stored = order(Cypria.getInstance().getUpdatedID(order));
        // Outlet 2 is set in memory only, without a write, before the order is started.
        stored.setValue("Outlet", new DataManager(Outlet.class).WHERE("ID").EQUAL_TO(2).getOne());
        await(done -> OrderManager.startOrder(stored, () -> done.complete(null)));
        // stored already carries the server ID, so its ID field can be read directly.
        int id = (Integer) stored.getField("ID");
        // Once startOrder has run, the local row holds outlet 2.
        assertEquals(Integer.valueOf(2), order(id).getField("OutletID"));
        assertTrue(get("/admin/orders").contains(id + ",1,1,2,Favourite"));
    }

    @Test
    public void readyOrderCannotBeCancelled() throws Exception {
        CoffeeOrder order = newOrder("Ready");
        await(done -> OrderManager.startOrder(order, () -> done.complete(null)));
        // State 5 is set on the server before the cancel is attempted.
        int id = Cypria.getInstance().getUpdatedID(order);
        admin("/admin/orderstate", id + "|5");
        // The callback is not awaited; orderStatus then reads the server, which still reports 5.
        OrderManager.cancelOrder(order(id), () -> { });
        assertEquals(5, OrderManager.orderStatus(order(id)));
    }

    @Test
    public void deletedOrderTakesItsItemsWithIt() throws Exception {
        CoffeeOrder order = newOrder("Deleted");
        // The first sync gives the order and its items server IDs.
        await(done -> Cypria.getInstance().updateRemoteDatabase(true, callback(done)));
        int id = Cypria.getInstance().getUpdatedID(order);
        // The coffee's ID is kept so its extra can be checked after the coffee is gone.
        int coffeeID = (Integer) ((Coffee) new DataManager(Coffee.class).WHERE("OrderID").EQUAL_TO(id).getOne()).getField("ID");
        assertTrue(order(id).deleteOrder());
        // The second sync sends the deletion to the server.
        await(done -> Cypria.getInstance().updateRemoteDatabase(true, callback(done)));
        assertFalse(OrderManager.getMyOrders().containsKey(id));
        assertNull("the order's coffee is deleted by the sync", new DataManager(Coffee.class).WHERE("OrderID").EQUAL_TO(id).getOne());
        assertNull(new DataManager(CoffeeExtra.class).WHERE("CoffeeID").EQUAL_TO(coffeeID).getOne());
        assertNull(new DataManager(Food.class).WHERE("OrderID").EQUAL_TO(id).getOne());
    }

    @Test
    public void unknownPasscodeGetsNoOrders() {
        // The real passcode is restored in finally so the later tests can still authenticate.
        String passCode = StateMachine.passCode;
        StateMachine.passCode = "not-a-passcode";
        try {
            assertTrue(OrderManager.getMyOrders().isEmpty());
        } finally {
            StateMachine.passCode = passCode;
        }
    }

    @Test
    public void fullCardIsRedeemed() throws Exception {
        Card full = (Card) new DataManager(Card.class).WHERE("Title").EQUAL_TO("Coffee Club").getOne();
        // Coffee Club starts full: its valid stamps equal its total.
        assertEquals(full.getTotal(), full.getValidStamps().size());
        StringBuffer log = new StringBuffer();
        Log previous = Log.getInstance();
        // Collects every log line so the passcode can be searched for afterwards.
        Log.install(new Log() {
            @Override
            protected void print(String text, int level) {
                log.append(text).append('\n');
            }
        });
        try {
            // redeemCard runs on the EDT, and its Runnable completes the future the test waits on.
            await(done -> Display.getInstance().callSerially(() -> CardManager.redeemCard(full, () -> done.complete(null))));
        } finally {
            Log.install(previous);
        }
        // Redeeming marks every stamp on the card redeemed, which leaves none valid.
        assertEquals(0, full.getValidStamps().size());
        assertFalse("the pass code stays out of the log", log.toString().contains(StateMachine.passCode));
    }

    /**
     * The order is written before the coffee and food that point at it, and the coffee before its
     * extra; every row carries the member.
     */
    private static CoffeeOrder newOrder(String name) {
        CoffeeOrder order = new CoffeeOrder();
        order.setValue("Member", StateMachine.user);
        order.setValue("State", 0);
        order.setValue("Name", name);
        order.write();
        Coffee coffee = new Coffee();
        coffee.setValue("Member", StateMachine.user);
        coffee.setValue("Order", order);
        coffee.setValue("Type", "Latte");
        coffee.setValue("Count", 1);
        coffee.write();
        CoffeeExtra extra = new CoffeeExtra();
        extra.setValue("Member", StateMachine.user);
        extra.setValue("Coffee", coffee);
        extra.setValue("Type", "Extra Shot");
        extra.write();
        Food food = new Food();
        food.setValue("Member", StateMachine.user);
        food.setValue("Order", order);
        food.setValue("Type", "Muffin");
        food.write();
        return order;
    }

    private static CoffeeOrder order(int id) {
        return (CoffeeOrder) new DataManager(CoffeeOrder.class).WHERE("ID").EQUAL_TO(id).getOne();
    }

    private static int state(int id) {
        return (Integer) order(id).getField("State");
    }

    private static int admin(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StateMachine.serverURL + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return c.getResponseCode();
    }

    /**
     * readAllBytes reads the whole response body, which is decoded as UTF-8.
     */
    private static String get(String path) throws Exception {
        try (java.io.InputStream in = new URL(StateMachine.serverURL + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Package-visible and static so that other code in this package can wait on callbacks the same
     * way.
     */
    static Object await(Consumer<CompletableFuture<Object>> call) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        call.accept(done);
        return done.get(30, TimeUnit.SECONDS);
    }

    /**
     * Failure completes the future normally with the message string, so callers tell the two
     * outcomes apart by the type of the result.
     */
    static Cypria.CypriaUpdateCallback callback(CompletableFuture<Object> done) {
        return new Cypria.CypriaUpdateCallback() {
            @Override
            public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                done.complete(status);
            }

            @Override
            public void onFailure(String message) {
                done.complete(message);
            }
        };
    }
}
