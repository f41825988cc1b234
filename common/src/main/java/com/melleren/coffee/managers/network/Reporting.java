package com.melleren.coffee.managers.network;

/**
 * Holds the order reporting endpoint and the send entry point.
 */
public class Reporting {
    static String REPORTING_URL = "http://reports.example:8086/write?db=coffee_orders";

    public static void sendReport(String device, int orderID, int status, String note){
    }
}
