/*
 * Runs AuthenticatedUser's credential flow against local HTTP servers: a hand-written handler that
 * fails one chosen path, and the BackendServer stub. The register helper turns the callback into a
 * blocking result. Each test assigns server, which stopServer shuts down after it.
 */
package org.cynodex.auth;

import com.codename1.ui.Display;
import com.melleren.coffee.stubs.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class AuthenticatedUserTest {
    private HttpServer server;

    @BeforeClass
    public static void initDisplay() {
        if (!Display.isInitialized()) {
            Display.init(new java.awt.Container());
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A server error at any step of a login or registration reaches the caller as a failure. */
    @Test
    public void serverErrorsEndTheAttempt() throws Exception {
        // One-element arrays let the handler lambda change values the test reads; failing names
        // the path answered with 500, last records the latest path requested.
        String[] failing = {"/auth/start"}, last = {null};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = last[0] = ex.getRequestURI().getPath();
            ex.getRequestBody().readAllBytes();
            // Traced: with /auth/login failing, /auth/start gets 200 and /auth/login 500; with
            // /auth/register failing, /auth/start gets 404, /auth/register 500 and anything else
            // 200.
            int code = path.equals(failing[0]) ? 500 : path.equals("/auth/start") && failing[0].equals("/auth/register") ? 404 : 200;
            // Every answer, even a 500, carries the same short body.
            byte[] body = "seed".getBytes(StandardCharsets.US_ASCII);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AuthenticatedUser.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
        for (String path : new String[]{"/auth/start", "/auth/login", "/auth/register"}) {
            failing[0] = path;
            AuthenticationResult result = register("jane@example.com", "latte123");
            // A failure at any step must give OFFLINE status and no user.
            assertEquals(path, AuthenticationResult.Status.OFFLINE, result.getStatus());
            assertNull(path, result.getUser());
            // The failing path must be the last one requested, so the flow stops there instead of
            // going on.
            assertEquals("the last request", path, last[0]);
        }
    }

    /** The login sends the password's bytes as the registration did. */
    @Test
    public void aPasswordWithAccentsRegistersAndLogsIn() throws Exception {
        server = BackendServer.start("127.0.0.1", 0);
        AuthenticatedUser.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
        // The accented characters make the password's byte encoding matter; SUCCESS means the stub
        // accepted the login's bytes as matching the registration's.
        assertEquals(AuthenticationResult.Status.SUCCESS, register("zoe@example.com", "crème brûlée").getStatus());
    }

    /**
     * The callback event's source is the AuthenticationResult; the future carries it to the test
     * thread and get throws TimeoutException after 20 seconds.
     */
    private static AuthenticationResult register(String email, String password) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        AuthenticatedUser.getUserWithCredentials(email, password, e -> done.complete(e.getSource()), true);
        return (AuthenticationResult) done.get(20, TimeUnit.SECONDS);
    }
}
