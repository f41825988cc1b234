package me.startex.myloyalty.app;

import android.os.Bundle;

import com.codename1.impl.android.AndroidImplementation;
import com.codename1.impl.android.CodenameOneActivity;
import com.codename1.system.NativeLookup;
import com.codename1.ui.Display;
import com.melleren.coffee.StartexCoffee;

import org.cynodex.connectivity.NativeConnectivity;
import org.cynodex.connectivity.NativeConnectivityStub;
import org.cynodex.countly.NativeCountly;
import org.cynodex.countly.NativeCountlyStub;
import org.cynodex.dbfix.DatabaseFix;
import org.cynodex.dbfix.DatabaseFixStub;
import org.cynodex.qrscanner.NativeScanner;
import org.cynodex.qrscanner.NativeScannerStub;

/**
 * The Android activity of the app, as the Codename One build makes it: it initialises the display,
 * registers the native interfaces' Stubs, creates StartexCoffee and runs its init, start, stop and
 * destroy on the EDT; on each resume it hands the app the push messages queued while it was away.
 * The push receiver and service find the app through the static methods.
 */
public class StartexCoffeeStub extends CodenameOneActivity implements Runnable {
    /**
     * Static so that the push receiver and service, which hold no activity reference, can reach
     * the app. It is cleared in onDestroy.
     */
    private static StartexCoffee appInstance;
    /**
     * True between onResume and onStop. While it is false, the receiver turns messages into
     * notifications.
     */
    private static boolean running;
    /**
     * Kept per activity instance, so each new activity calls init once on the app it finds.
     */
    private boolean firstTime = true;

    public static Object getAppInstance() {
        return appInstance;
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Display.isInitialized()) {
            Display.init(this);
        }
        // Native interfaces are registered only when a new app instance is made, before its
        // constructor runs.
        if (appInstance == null) {
            NativeLookup.register(NativeCountly.class, NativeCountlyStub.class);
            NativeLookup.register(NativeScanner.class, NativeScannerStub.class);
            NativeLookup.register(NativeConnectivity.class, NativeConnectivityStub.class);
            NativeLookup.register(DatabaseFix.class, DatabaseFixStub.class);
            appInstance = new StartexCoffee();
        }
    }

    @Override
    protected void onResume() {
        // Set first, so from here on the receiver hands messages to the app.
        running = true;
        super.onResume();
        Display.getInstance().callSerially(this);
    }

    // Runs on the EDT: init once, then start on every resume and hand on the messages that the push
    // receiver queued while the app was away.
    public void run() {
        if (firstTime) {
            firstTime = false;
            appInstance.init(this);
        }
        appInstance.start();
        AndroidImplementation.firePendingPushes(appInstance, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        running = false;
        // Captured before posting, since onDestroy may null the static field before the EDT runs
        // this.
        final StartexCoffee app = appInstance;
        Display.getInstance().callSerially(new Runnable() {
            public void run() {
                app.stop();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final StartexCoffee app = appInstance;
        // Cleared now so the next onCreate builds a fresh app. destroy runs later on the EDT on
        // the captured instance.
        appInstance = null;
        Display.getInstance().callSerially(new Runnable() {
            public void run() {
                app.destroy();
            }
        });
    }
}
