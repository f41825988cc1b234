/*
 * Fetches the signed-in user's Facebook profile asynchronously and keeps it in package-private
 * fields read through the getters. fetchData queues a GET to graphURL() plus "/me", asking for
 * four fields with the token. readResponse parses the JSON into the fields and builds the picture
 * URL from the id. onComplete runs either after the response is handled or after an error is
 * logged. The fields stay null until a fetch fills them.
 */
package com.melleren.coffee.login;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.JSONParser;
import com.codename1.io.Log;
import com.codename1.io.NetworkManager;
import com.codename1.ui.Display;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * The Facebook profile of the signed-in user, read from the Graph API; the Graph URL is the
 * setting FacebookGraphURL.
 */
class FacebookData implements UserData {

    String id;
    String email;
    String name;
    String lastName;
    String image;

    @Override
    public void fetchData(String token, Runnable onComplete) {
        ConnectionRequest req = new ConnectionRequest() {
            @Override
            protected void readResponse(InputStream input) throws IOException {
                Map<String, Object> data = new JSONParser().parseJSON(new InputStreamReader(input, "UTF-8"));
                id = (String) data.get("id");
                email = (String) data.get("email");
                name = (String) data.get("first_name");
                lastName = (String) data.get("last_name");
                // Built from the id rather than read from the response; a missing id yields a URL
                // ending in "/null/picture".
                image = graphURL() + "/" + id + "/picture";
            }

            @Override
            protected void postResponse() {
                onComplete.run();
            }

            // Runs onComplete on failure too, so the caller goes on either way and must check the
            // fields for null.
            @Override
            protected void handleException(Exception err) {
                Log.e(err);
                onComplete.run();
            }
        };
        req.setUrl(graphURL() + "/me");
        req.setPost(false);
        req.addArgument("fields", "id,email,first_name,last_name");
        req.addArgument("access_token", token);
        NetworkManager.getInstance().addToQueue(req);
    }

    private static String graphURL() {
        return Display.getInstance().getProperty("FacebookGraphURL", "https://graph.facebook.com/v2.12");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
