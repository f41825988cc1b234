package com.melleren.coffee.managers.network;

import com.codename1.io.Log;
import com.codename1.io.Util;
import com.codename1.ui.Display;
import com.melleren.coffee.data.Coffee;
import com.melleren.coffee.data.CoffeeExtra;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.foodordering.Food;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cynodex.datamanagement.cypria.Communication;
import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataObject;

import userclasses.StateMachine;

/**
 * Places, cancels and deletes orders on the server, removes their items there, and asks it for
 * the order states, the enabled modules and the terms link. Order events are reported through
 * Reporting.
 */
public class OrderManager {
    /**
     * Each path is appended to StateMachine.serverURL for its request.
     */
    static String startOrderURL = "/coffee/startorder/";
    static String cancelOrderURL = "/coffee/cancelorder/";
    static String deleteOrderURL = "/coffee/deleteorder/";
    static String deleteItemURL = "/coffee/deleteitem/";
    static String myOrdersURL = "/coffee/myorders/";
    static String orderStatusURL = "/coffee/orderstatus/";
    static String modulesURL = "/coffee/modules/";
    static String tncURL = "/coffee/tnc/";

    /**
     * The order is written as it stands and pushed first, so the server holds it under its own
     * ID; the server then sets it sent (State 1), and the sync brings that state back.
     */
    public static void startOrder(CoffeeOrder order, Runnable onComplete) {
        order.write();
        Cypria.getInstance().updateRemoteDatabase(true, Cypria.simpleCallback(evt -> {
            changeOrder(order, startOrderURL, "placed", onComplete);
        }));
    }

    /**
     * Unlike startOrder, nothing is written or pushed first, so the request uses the ID the order
     * already holds.
     */
    public static void cancelOrder(CoffeeOrder order, Runnable onComplete) {
        changeOrder(order, cancelOrderURL, "cancelled", onComplete);
    }

    /**
     * Orders only ever held locally (no server ID yet) have nothing to remove remotely.
     */
    public static void deleteOrder(CoffeeOrder order) {
        if (serverID(order) > 0) {
            // The report carries the local State, because the server is not asked for the state
            // before deleting.
            Reporting.sendReport(device(), serverID(order), (Integer) order.getField("State"), "deleted");
            deleteRemotely(deleteOrderURL, "" + serverID(order));
        }
    }

    /**
     * The class name goes into the request body, for example "Coffee|42".
     */
    public static void deleteCoffee(Coffee coffee) {
        deleteItem("Coffee", coffee);
    }

    public static void deleteFood(Food food) {
        deleteItem("Food", food);
    }

    public static void deleteCoffeeExtra(CoffeeExtra extra) {
        deleteItem("CoffeeExtra", extra);
    }

    /**
     * The modules CSV, for example "1,1,0,0,0,0", or null when the server can't be reached.
     */
    public static String getModules() {
        // Single-element array so the anonymous callback can set it. It is read straight after
        // getData returns.
        String[] modules = {null};
        Communication.getData(StateMachine.serverURL + modulesURL, new Communication.CommunicationResult() {
            boolean failed = false;

            @Override
            protected void getResult(InputStream result) {
                // A body delivered after onFailure is ignored, leaving null.
                if (!failed) {
                    modules[0] = read(result);
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                failed = true;
            }
        }, "", true);
        return modules[0];
    }

    /**
     * The member's orders on the server, order ID to State; empty when the server can't be
     * reached. The server answers "ID:State" pairs, for example "12:1,14:5".
     */
    public static Map<Integer, Integer> getMyOrders() {
        Map<Integer, Integer> orders = new HashMap<>();
        Communication.getData(StateMachine.serverURL + myOrdersURL, new Communication.CommunicationResult() {
            boolean failed = false;

            @Override
            protected void getResult(InputStream result) {
                String answer = read(result);
                // An empty answer leaves the map empty.
                if (!failed && answer != null && answer.length() > 0) {
                    for (String pair : Util.split(answer, ",")) {
                        String[] idState = Util.split(pair, ":");
                        // Each pair is parsed as two integers, so "12:1" gives 12 -> 1. A pair
                        // that is not two integers throws NumberFormatException. A repeated ID
                        // keeps its last state.
                        orders.put(Integer.parseInt(idState[0]), Integer.parseInt(idState[1]));
                    }
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                failed = true;
            }
        }, "" + StateMachine.passCode, true);
        return orders;
    }

    /**
     * The link to the terms and conditions; the server's terms page when it can't be asked.
     */
    public static String getTnCLink() {
        // Preset default, returned unchanged when the request fails.
        String[] link = {StateMachine.serverURL + "/coffee/terms"};
        Communication.getData(StateMachine.serverURL + tncURL, new Communication.CommunicationResult() {
            boolean failed = false;

            @Override
            protected void getResult(InputStream result) {
                String answer = read(result);
                // Any non-null answer replaces the default, even an empty one.
                if (!failed && answer != null) {
                    link[0] = answer;
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                failed = true;
            }
        }, "", true);
        return link[0];
    }

    /**
     * The order's state on the server; its local State when the server can't say.
     */
    public static int orderStatus(CoffeeOrder order) {
        Integer local = (Integer) order.getField("State");
        // A null local State counts as 0.
        int[] state = {local == null ? 0 : local};
        Communication.getData(StateMachine.serverURL + orderStatusURL, new Communication.CommunicationResult() {
            boolean failed = false;

            @Override
            protected void getResult(InputStream result) {
                String answer = read(result);
                if (!failed && answer != null) {
                    // Surrounding whitespace is trimmed before parsing. A non-numeric answer
                    // throws NumberFormatException.
                    state[0] = Integer.parseInt(answer.trim());
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                failed = true;
            }
        }, StateMachine.passCode + "|" + serverID(order), true);
        return state[0];
    }

    /**
     * The server answers the order's new state; the sync then brings the order's row back.
     */
    private static void changeOrder(CoffeeOrder order, String url, String event, Runnable onComplete) {
        // Taken once, before the request, so the body and the report use the same ID.
        int orderID = serverID(order);
        // This is a single-element array so the anonymous callback can set the flag.
        Boolean[] failed = {false};
        Communication.getData(StateMachine.serverURL + url, new Communication.CommunicationResult() {
            @Override
            protected void getResult(InputStream result) {
                String answer = read(result);
                if (!failed[0]) {
                    // The report goes out once the sync is done, as a failing request during a sync
                    // fails the sync.
                    Cypria.getInstance().runDatabaseSync(Cypria.simpleCallback(evt -> {
                        // The reported status is the server's answer, so "1" is reported as 1.
                        Reporting.sendReport(device(), orderID, Integer.parseInt(answer.trim()), event);
                        // onComplete runs only on success. On failure the toast is the only
                        // result.
                        StateMachine.runOnEDT(onComplete);
                    }));
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                failed[0] = true;
                StateMachine.showToast("The order couldn't be " + event + ":\n" + message);
            }
        }, StateMachine.passCode + "|" + orderID, false);
    }

    private static void deleteItem(String className, DataObject item) {
        if (serverID(item) > 0) {
            deleteRemotely(deleteItemURL, className + "|" + serverID(item));
        }
    }

    /**
     * The outcome is only logged. Nothing local changes, whether the request works or fails.
     */
    private static void deleteRemotely(String url, String what) {
        Communication.getData(StateMachine.serverURL + url, new Communication.CommunicationResult() {
            @Override
            protected void getResult(InputStream result) {
                Log.p("deleted " + what + ": " + read(result));
            }

            @Override
            protected void onFailure(int code, String message) {
                Log.p("couldn't delete " + what + ": " + code + " " + message);
            }
        }, StateMachine.passCode + "|" + what, false);
    }

    /**
     * An object's ID on the server: a local ID that an upload replaced is mapped to its new one.
     */
    private static int serverID(DataObject o) {
        // A missing ID gives 0, which callers treat as not held on the server.
        return o.getField("ID") == null ? 0 : Cypria.getInstance().getUpdatedID(o);
    }

    private static String device() {
        return Display.getInstance().getPlatformName();
    }

    private static String read(InputStream result) {
        try {
            return Util.readToString(result);
        } catch (IOException ex) {
            Log.e(ex);
            // Callers treat null as no answer.
            return null;
        }
    }
}
