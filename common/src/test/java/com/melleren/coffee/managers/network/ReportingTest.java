/*
 * Checks that Reporting.sendReport delivers one InfluxDB line-protocol record to its configured
 * write URL. A throwaway HttpServer on a free loopback port hands the matching request to a
 * CompletableFuture, which the test waits on.
 */
package com.melleren.coffee.managers.network;

import com.codename1.ui.Display;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Reporting against a local server in InfluxDB's place, which keeps the line it is sent.
 */
public class ReportingTest {

    @Test
    public void sendsOneEscapedLineToTheWriteURL() throws Exception {
        // Codename One's Display must be started before its network calls; the check keeps a
        // second test class in the same JVM from starting it again.
        if (!Display.isInitialized()) {
            Display.init(new java.awt.Container());
        }
        CompletableFuture<String> received = new CompletableFuture<>();
        // Port 0 lets the system choose a free port, read back through getAddress().getPort().
        HttpServer influx = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        influx.createContext("/write", ex -> {
            String line = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // reports of other tests' orders may still be on their way
            if (line.contains("order_id=12i")) {
                received.complete(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + line);
            }
            // A 204 with length -1 answers with no body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        influx.start();
        try {
            Reporting.REPORTING_URL = "http://127.0.0.1:" + influx.getAddress().getPort() + "/write?db=coffee_orders";
            Reporting.sendReport("my phone,1", 12, 4, "said \"late\"");
            // Traced escaping: "my phone,1" becomes my\ phone\,1 as a tag, 12 and 4 gain the
            // integer suffix i, and the note's inner quotes are backslash-escaped inside its
            // double quotes.
            assertEquals("POST /write?db=coffee_orders\n"
                    + "order_event,device=my\\ phone\\,1 order_id=12i,status=4i,note=\"said \\\"late\\\"\"",
                    received.get(30, TimeUnit.SECONDS));
        } finally {
            influx.stop(0);
        }
    }
}
