package com.melleren.coffee.managers.network;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.ui.Display;

/**
 * Holds the order reporting endpoint and the send entry point. The endpoint is an InfluxDB 1.x
 * write URL, the display property ReportingURL (a system property in the JavaSE port).
 */
public class Reporting {
    static String REPORTING_URL = Display.getInstance().getProperty("ReportingURL", "http://127.0.0.1:8086/write?db=coffee_orders");

    /**
     * Sends one InfluxDB line, for example
     * {@code order_event,device=ios order_id=12i,status=1i,note="placed"}. A report that fails is
     * dropped silently.
     */
    public static void sendReport(String device, int orderID, int status, String note){
        String line = "order_event,device=" + device.replace(" ", "\\ ").replace(",", "\\,").replace("=", "\\=")
                + " order_id=" + orderID + "i,status=" + status + "i,note=\"" + note.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        ConnectionRequest request = new ConnectionRequest(REPORTING_URL, true);
        request.setRequestBody(line);
        request.setFailSilently(true);
        NetworkManager.getInstance().addToQueue(request);
    }
}
