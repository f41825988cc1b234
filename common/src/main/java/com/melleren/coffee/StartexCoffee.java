package com.melleren.coffee;

import com.codename1.io.Log;
import com.codename1.push.PushCallback;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import org.cynodex.countly.Countly;
import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.exceptions.DatabaseNotSupportedException;
import org.cynodex.uimanager.FormManager;

import userclasses.StateMachine;

/**
 * The app's main class: Codename One calls init, start, stop and destroy, and push messages arrive
 * through the PushCallback methods.
 */
public class StartexCoffee implements PushCallback {

    /**
     * The server the app talks to is a setting (the display property ServerURL, a system property
     * in the JavaSE port).
     */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8910";
    public static final String COUNTLY_APP_KEY = "0000000000000000000000000000000000000000";

    /**
     * This is static so getContext works without an instance; it stays null until init runs.
     */
    private static Object context;
    private Form current;
    private StateMachine sm;

    public static Object getContext() {
        return context;
    }

    public void init(Object context) {
        StartexCoffee.context = context;
        String serverURL = Display.getInstance().getProperty("ServerURL", DEFAULT_SERVER_URL);
        // Both must be set before the StateMachine is made: its initVars reads them.
        StateMachine.setServerURL(serverURL);
        StateMachine.setGooglePushKey(Display.getInstance().getProperty("GooglePushKey", "YOUR_GOOGLE_PUSH_KEY"));
        // The Order and Orders forms read the default icons without a null check.
        StateMachine.setDefaultIcons("coffee", "food");
        // Countly reports to the same server as the rest of the app.
        Countly.init(serverURL, COUNTLY_APP_KEY);
    }

    public void start() {
        Countly.onStart();
        // current is only set by stop, so a non-null value means a resume; the first start builds
        // the StateMachine, which opens the first form.
        if (current != null) {
            // As stop suspends it: only once a login or sign-up has opened the database.
            if (Cypria.getInstance().initialized()) {
                try {
                    Cypria.getInstance().resume();
                } catch (DatabaseNotSupportedException ex) {
                    Log.e(ex);
                }
            }
            // The saved form is shown first, and only then is FormManager told about the resume.
            current.show();
            FormManager.getInstance().onResume(current);
            return;
        }
        sm = new StateMachine("/theme");
    }

    public void stop() {
        // The form on screen is saved so that the next start can bring it back.
        current = Display.getInstance().getCurrent();
        if (Cypria.getInstance().initialized()) {
            Cypria.getInstance().suspend();
        }
        Countly.onStop();
    }

    public void destroy() {
    }

    @Override
    public void push(String value) {
        // A push that arrives before start has made the StateMachine is dropped.
        if (sm != null) {
            sm.pushRecived(value);
        }
    }

    @Override
    public void registeredForPush(String deviceId) {
        Log.p("Registered for push: " + deviceId);
    }

    @Override
    public void pushRegistrationError(String error, int errorCode) {
        Log.p("Push registration error " + errorCode + ": " + error);
    }
}
