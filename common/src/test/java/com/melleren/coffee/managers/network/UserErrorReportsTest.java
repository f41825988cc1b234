/*
 * Submits a login report through UserErrorReports to the BackendServer stub on a free loopback
 * port, then polls the stub's /admin/reports listing until the message shows up.
 */
package com.melleren.coffee.managers.network;

import com.codename1.io.Util;
import com.codename1.ui.Display;
import com.melleren.coffee.stubs.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import nz.co.cynodex.usererror.UserErrorReports;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The login report reaches the backend replacement, whose admin call reads it back.
 */
public class UserErrorReportsTest {

    @Test
    public void loginReportReachesTheBackend() throws Exception {
        if (!Display.isInitialized()) {
            Display.init(new java.awt.Container());
        }
        HttpServer server = BackendServer.start("127.0.0.1", 0);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            UserErrorReports.setURL(url);
            UserErrorReports.submitLogin("Login successful");
            String reports = "";
            // At most 100 polls 100 ms apart, about ten seconds, ending early once the text holds
            // the message.
            for (int i = 0; i < 100 && !reports.contains("Login successful"); i++) {
                Thread.sleep(100);
                reports = Util.readToString(new URL(url + "/admin/reports").openStream());
            }
            // The whole listing is the failure message, and the latest report must end with the
            // platform name and the message as its last two pipe-separated fields.
            assertTrue(reports, reports.endsWith("|" + Display.getInstance().getPlatformName() + "|Login successful"));
        } finally {
            server.stop(0);
        }
    }
}
