/*
 * Runs the app in StartexCoffeeStub and exercises its Android native interfaces through
 * NativeLookup. Countly's analytics go to a local BackendServer, connectivity comes from the
 * shadowed ConnectivityManager, and the scanner activity is launched from the app's Scan button.
 * The BackendServer binds to port 0, and its real port reaches the app as the ServerURL intent
 * extra. stopApp destroys the activity, stops the server and halts the Countly SDK's shared
 * instance, so the next test starts without them.
 */
package org.cynodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.codename1.io.Storage;
import com.codename1.system.NativeLookup;
import com.codename1.ui.Button;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.TextField;
import com.codename1.ui.util.UIBuilder;
import com.melleren.coffee.stubs.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;
import me.startex.myloyalty.app.PushReceiverTest;
import me.startex.myloyalty.app.StartexCoffeeStub;

import org.cynodex.connectivity.NativeConnectivity;
import org.cynodex.countly.Countly;
import org.cynodex.dbfix.DatabaseFix;
import org.cynodex.qrscanner.NativeScanner;
import org.cynodex.qrscanner.NativeScannerImpl;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfacesTest {
    /**
     * Set only by the tests that use them; stopApp skips whichever one is still null.
     */
    private ActivityController<StartexCoffeeStub> activity;
    private HttpServer server;

    @After
    public void stopApp() {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
        // Countly is one for the whole JVM.
        ly.count.android.sdk.Countly.sharedInstance().halt();
    }

    @Test
    public void theAppsCountlyCallsReachTheBackend() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress().getPort() reads the port it
        // chose.
        server = BackendServer.start("127.0.0.1", 0);
        // The app's server is a setting; the port reads it from the activity's intent.
        activity = PushReceiverTest.startApp(new Intent().putExtra("ServerURL", "http://127.0.0.1:" + server.getAddress().getPort()));
        assertTrue(StartexCoffeeStub.isRunning());
        // The app inits Countly on the EDT, after the Main form of an earlier test is current already
        PushReceiverTest.waitFor("the session's start", () -> analytics().contains("begin_session=1"));
        // Segments whose value is empty or holds a comma
        Map<String, String> segments = new HashMap<>();
        segments.put("Milk", "");
        segments.put("Note", "oat, hot");
        // The same map serves as the crash segments and as the event's segmentation, so both must
        // arrive at the backend as the same JSON.
        Countly.setCustomCrashSegments(segments);
        Countly.recordEvent("Order", segments, 1, 0);
        ly.count.android.sdk.Countly.sharedInstance().recordHandledException(new Exception("handled"));
        // Stopping runs StartexCoffee.stop on the EDT, which calls Countly.onStop. The session's
        // end is then awaited at the backend.
        activity.pause().stop();
        assertFalse(StartexCoffeeStub.isRunning());
        PushReceiverTest.waitFor("the session's end", () -> analytics().contains("end_session=1"));
        String all = analytics();
        // The app reports each form it shows as an event, and Main was shown at start.
        assertTrue(all, all.contains("begin_session=1") && all.contains("\"key\":\"Form Shown: Main\""));
        // The empty value and the comma both arrive unchanged, as JSON strings.
        String sent = "{\"Note\":\"oat, hot\",\"Milk\":\"\"}";
        assertTrue(all, all.contains("\"segmentation\":" + sent) && all.contains("\"_custom\":" + sent));
        // onDestroy clears the static app instance. Nulling the field keeps stopApp from
        // destroying the activity a second time.
        activity.destroy();
        activity = null;
        assertNull(StartexCoffeeStub.getAppInstance());
    }

    /** What the backend's admin call reads back of the Countly requests it took. */
    private String analytics() {
        // Reads the whole response as UTF-8. An IOException is rethrown unchecked, because
        // waitFor's BooleanSupplier cannot throw checked exceptions.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/admin/analytics").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void connectivityAnswersWithTheActiveNetwork() throws Exception {
        activity = PushReceiverTest.startApp(null);
        // Returns the Stub that StartexCoffeeStub.onCreate registered, whose calls end up in
        // NativeConnectivityImpl.
        NativeConnectivity connectivity = NativeLookup.create(NativeConnectivity.class);
        ConnectivityManager cm = (ConnectivityManager) activity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives 1, mobile gives 2, a disconnected network gives 0 and no
        // network at all gives 0.
        assertEquals(1, connectivity.getConnectionStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, connectivity.getConnectionStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, connectivity.getConnectionStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, connectivity.getConnectionStatus());
        assertTrue(connectivity.isSupported());
        // DatabaseFix, registered the same way, reports itself unsupported here.
        assertFalse(NativeLookup.create(DatabaseFix.class).isSupported());
    }

    @Test
    public void theScanButtonOpensTheScannerWhichHandsBackItsResult() throws Exception {
        server = BackendServer.start("127.0.0.1", 0);
        activity = PushReceiverTest.startApp(new Intent().putExtra("ServerURL", "http://127.0.0.1:" + server.getAddress().getPort()));
        // Outlet 1 is chosen beforehand, so no outlet selection dialog opens.
        Storage.getInstance().writeObject("SELECTED_OUTLET", 1);
        // Logging in syncs with the backend and then opens MyCards.
        press("LoginButton", "jane@example.com", "latte123");
        PushReceiverTest.waitFor("MyCards after the sync", () -> "MyCards".equals(PushReceiverTest.current().getName()));
        // isSupported checks for a camera, so the feature is turned on before Scan is pressed.
        shadowOf(activity.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        press("ScanButton", null, null);
        // The Scan button starts ScannerActivity with the qr extra set to true.
        Intent started = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(NativeScannerImpl.ScannerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("qr", false));
        // scanBarCode sends false.
        NativeLookup.create(NativeScanner.class).scanBarCode();
        assertFalse(shadowOf(activity.get()).getNextStartedActivity().getBooleanExtra("qr", true));

        // ZBar's native libraries are for Android devices, so the scanner view is not made here.
        NativeScannerImpl.ScannerActivity screen = Robolectric.buildActivity(NativeScannerImpl.ScannerActivity.class, started).get();
        // The activity is built with get only and never created, so its onCreate and the scanner
        // view do not run. handleResult is then called directly.
        Result result = new Result();
        result.setContents("CARD-42");
        screen.handleResult(result);
        assertEquals("CARD-42", Display.getInstance().getProperty("scanResult", null));
        assertTrue(screen.isFinishing());
    }

    /** Fills in the email and password fields, if given, and presses the named button of the current form. */
    private static void press(String button, String email, String password) throws Exception {
        // Runs on the EDT and waits, so the fields are set and the button is pressed before press
        // returns.
        Display.getInstance().callSeriallyAndWait(() -> {
            // findByName searches the form for a component with the given name.
            UIBuilder ui = new UIBuilder();
            Form f = PushReceiverTest.current();
            if (email != null) {
                ((TextField) ui.findByName("EmailTF", f)).setText(email);
                ((TextField) ui.findByName("PasswordTF", f)).setText(password);
            }
            Button b = (Button) ui.findByName(button, f);
            // A press followed by a release, as a tap would make, fires the button's action.
            b.pressed();
            b.released();
        });
    }
}
