/*
 * Signs a user in through Facebook and then against the app's own account service.
 * AuthenticateFBUser sets up the Facebook login and, once a token exists, fbLoginComplete loads
 * the profile, derives a password from the Facebook id, asks for a birthday when an account is
 * being created, and hands email, password and extra fields to AuthenticateUser.
 * AuthenticateResult turns the service's status into exactly one call of failed or suceeded on the
 * caller's AuthenticationCallback. The client settings are public static fields, read each time a
 * login starts.
 */
package com.melleren.coffee.login;

import com.codename1.io.Log;
import com.codename1.l10n.SimpleDateFormat;
import com.codename1.social.FacebookConnect;
import com.codename1.social.Login;
import com.codename1.social.LoginCallback;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.spinner.Picker;
import com.codename1.util.Base64;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.cynodex.auth.AuthenticatedUser;
import org.cynodex.auth.AuthenticationResult;
import org.cynodex.datamanagement.ui.DataUI;

import userclasses.StateMachine;

public class Authentication {
    public static String clientId = "YOUR_FACEBOOK_CLIENT_ID";

    public static String redirectURI = StateMachine.serverURL;

    public static String clientSecret = "YOUR_FACEBOOK_CLIENT_SECRET";

    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * createNew is forwarded through fbLoginComplete, where it triggers the birthday prompt, and
     * on to AuthenticatedUser.getUserWithCredentials.
     */
    public static void AuthenticateFBUser(AuthenticationCallback callback, boolean createNew) {
        Log.p("about to try and connect to facebook with SDK");
        Login fb = FacebookConnect.getInstance();

        fb.setClientId(clientId);
        // The redirect sent to Facebook is the server URL with a trailing slash appended.
        fb.setRedirectURI(redirectURI + "/");
        fb.setClientSecret(clientSecret);
        // The callback is set before doLogin so a fresh login reaches fbLoginComplete; Facebook's
        // own error text is only logged, and the caller gets a fixed message.
        fb.setCallback(new LoginCallback() {
            @Override
            public void loginSuccessful() {
                Log.p("facebook login complete");
                fbLoginComplete(callback, createNew, fb.getAccessToken().getToken());
            }

            @Override
            public void loginFailed(String errorMessage) {
                Log.p("facebook login error: " + errorMessage);
                callback.failed("There was an error connecting to Facebook");
            }
        });
        // An existing session skips doLogin and reuses the stored access token directly.
        if (!fb.isUserLoggedIn()) {
            Log.p("doing login");
            fb.doLogin();
        } else {
            Log.p("already logged in");
            fbLoginComplete(callback, createNew, fb.getAccessToken().getToken());
        }
    }

    private static void fbLoginComplete(AuthenticationCallback callback, boolean createNew, String token) {
        FacebookData data = new FacebookData();
        data.fetchData(token, () -> {
            // Email is the account key for AuthenticateUser, so a profile without one stops the
            // flow here.
            if (data.getEmail() == null) {
                callback.failed("Facebook account needs an asscoiated email address");
            } else {
                String email = data.getEmail();
                // The password is derived rather than typed, so the same Facebook id always yields
                // the same password on every device.
                String password = generatePassword(data.getId());
                Date dob = null;
                // Only new accounts get a birthday; for a sign-in dob stays null and getExtras
                // leaves it out.
                if (createNew) {
                    Log.p("about to get DOB");
                    dob = requestDOB();
                    Log.p("facebook login data updated");
                }

                AuthenticateUser(email, password, getExtras(data.name, data.lastName, dob), callback, createNew);
            }
        });
    }

    private static Date requestDOB() {

        Container body = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        body.add(new Label("Enter Birthday"));
        Picker p = new Picker();
        Calendar c = Calendar.getInstance();
        // The picker starts in 1990, on today's month and day.
        c.set(Calendar.YEAR, 1990);
        p.setDate(c.getTime());
        body.add(p);
        DataUI.showDialogWithComponent(body, true, null);
        return p.getDate();
    }

    /**
     * Null arguments are left out, so all three null gives an empty map; the birthday is stored as
     * epoch milliseconds in text, e.g. a Date at time 0 becomes "0".
     */
    public static Map<String, String> getExtras(String FirstName, String Surname, Date Birthday) {
        Map<String, String> result = new HashMap<>();
        if (FirstName != null) {
            result.put("FirstName", FirstName);
        }
        if (Surname != null) {
            result.put("Surname", Surname);
        }
        if (Birthday != null) {
            result.put("Birthday", "" + Birthday.getTime());
        }
        return result;
    }

    // Derives a stable password from the Facebook user id (salted SHA-256, Base64 encoded).
    static String generatePassword(String id) {
        // SHA-256 yields 32 bytes, which Base64 encodes as 44 characters including one padding
        // sign; getBytes uses the platform's default charset.
        String saltedPassword = "SALT_PLACEHOLDER" + id;

        Digest md = new SHA256Digest();
        md.update(saltedPassword.getBytes(), 0, saltedPassword.getBytes().length);

        byte[] digest = new byte[md.getDigestSize()];

        md.doFinal(digest, 0);
        return (new String(Base64.encode(digest)));
    }

    public static void AuthenticateUser(String email, String password, Map<String, String> extras, AuthenticationCallback callback, boolean createNew) {
        // The handler's ActionEvent carries an AuthenticationResult as its source, which
        // AuthenticateResult reads.
        AuthenticatedUser.getUserWithCredentials(email, password, extras, (ActionEvent e) -> {
            AuthenticateResult(e, email, password, callback);
        }, createNew);
    }

    private static void AuthenticateResult(ActionEvent evt, String email, String password, AuthenticationCallback callback) {
        AuthenticationResult r = (AuthenticationResult) evt.getSource();
        AuthenticatedUser user = r.getUser();
        switch (r.getStatus()) {
            case SUCCESS:
                callback.suceeded(user, email, password);
                break;
            case NOT_FOUND:
                callback.failed("User not found");
                break;
            case INVALID_PASSWORD:
                callback.failed("Please check the password and try again");
                break;
            case CONFLICT:
                callback.failed("Cannot register a user with this email address");
                break;
            case OFFLINE:
                // Offline with a cached user still counts as a success; without one the login
                // fails.
                if (user == null) {
                    callback.failed("Cannot log in while offline, please check and try again");
                } else {
                    callback.suceeded(user, email, password);
                }
                break;
            // Any status not listed above throws instead of reaching the callback.
            default:
                throw new IllegalArgumentException();
        }
    }

    public interface AuthenticationCallback {

        public void failed(String errorMessage);

        public void suceeded(AuthenticatedUser user, String email, String password);
    }
}
