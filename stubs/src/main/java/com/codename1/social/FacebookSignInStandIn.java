/*
 * Stand-in for the Facebook sign-in service (a sign-in service is not rebuilt). It plays
 * Facebook's part for the app: the login succeeds at once for one test account, and the Graph
 * "me" profile of that account is served on 127.0.0.1. It is registered by the start command,
 * which runs this class's main in place of the JavaSE port's Executor; the app's code is unchanged.
 */
package com.codename1.social;

import com.codename1.io.AccessToken;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookSignInStandIn extends FacebookConnect {
    static final String PROFILE = "{\"id\":\"%s\",\"email\":\"%s\",\"first_name\":\"%s\",\"last_name\":\"%s\"}";
    static String accountId = "1000001", email = "sam@example.com", firstName = "Sam", lastName = "Brewer";
    private static String issuedToken;

    @Override
    public boolean isNativeLoginSupported() {
        return true;
    }

    @Override
    public void nativelogin() {
        // Login succeeds at once with a random token and no Facebook prompt, unlike the real
        // login, which asks the user and can fail or be cancelled.
        issuedToken = UUID.randomUUID().toString();
        setAccessToken(new AccessToken(issuedToken, null));
        if (callback != null) {
            callback.loginSuccessful();
        }
    }

    @Override
    public boolean nativeIsLoggedIn() {
        return issuedToken != null && getAccessToken() != null;
    }

    @Override
    public void nativeLogout() {
        issuedToken = null;
        setAccessToken(null);
    }

    /**
     * Makes FacebookConnect.getInstance() hand out this stand-in and serves the Graph profile of
     * the signed-in account; returns the Graph URL, which is also set as the FacebookGraphURL
     * property.
     */
    public static String register() throws java.io.IOException {
        FacebookConnect.setImplClass(FacebookSignInStandIn.class);
        HttpServer graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/me", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean valid = issuedToken != null && query != null && query.contains("access_token=" + issuedToken);
            byte[] body = (valid ? String.format(PROFILE, accountId, email, firstName, lastName)
                    : "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(valid ? 200 : 400, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        graph.start();
        String url = "http://127.0.0.1:" + graph.getAddress().getPort();
        System.setProperty("FacebookGraphURL", url);
        return url;
    }

    /**
     * Registers the stand-in, then starts the app in the JavaSE port: args are the Executor's.
     */
    public static void main(String[] args) throws Exception {
        register();
        Class.forName("com.codename1.impl.javase.Executor").getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
