package org.cynodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.codename1.ui.Display;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;
import me.startex.myloyalty.app.StartexCoffeeStub;

import org.cynodex.connectivity.NativeConnectivity;
import org.cynodex.connectivity.NativeConnectivityStub;
import org.cynodex.countly.NativeCountly;
import org.cynodex.countly.NativeCountlyStub;
import org.cynodex.dbfix.DatabaseFixStub;
import org.cynodex.qrscanner.NativeScanner;
import org.cynodex.qrscanner.NativeScannerImpl;
import org.cynodex.qrscanner.NativeScannerStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfacesTest {
    private ActivityController<StartexCoffeeStub> activity;

    @Before
    public void createActivity() {
        // The port builds its user-agent WebView inline only on a thread named "main".
        Thread.currentThread().setName("main");
        activity = Robolectric.buildActivity(StartexCoffeeStub.class).create();
    }

    @After
    public void destroyActivity() {
        activity.destroy();
    }

    @Test
    public void countlySendsToTheServer() throws Exception {
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            byte[] body = "{\"result\":\"Success\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        NativeCountly countly = new NativeCountlyStub();
        try {
            countly.initCountly("http://127.0.0.1:" + server.getAddress().getPort(),
                    "0123456789012345678901234567890123456789", "test-device", 0);
            countly.onStart();
            countly.recordEvent("coffee_ordered", "size,large|milk,soy", 2, 7.5);
            countly.recordView("MyCards");
            countly.addCrashLog("a stack trace");
            countly.onStop();
            for (int i = 0; i < 100 && !String.valueOf(requests).contains("end_session=1"); i++) {
                Thread.sleep(100);
            }
            String all = String.valueOf(requests);
            assertTrue(all, all.contains("/i?") && all.contains("begin_session=1") && all.contains("device_id=test-device"));
            assertTrue(all, all.contains("\"key\":\"coffee_ordered\"") && all.contains("\"milk\":\"soy\"") && all.contains("\"count\":2"));
            assertTrue(all, all.contains("[CLY]_view") && all.contains("MyCards"));
            assertTrue(all, all.contains("end_session=1"));
        } finally {
            countly.halt();
            server.stop(0);
        }
    }

    @Test
    public void connectivityAnswersWithTheActiveNetwork() {
        NativeConnectivity connectivity = new NativeConnectivityStub();
        ConnectivityManager cm = (ConnectivityManager) activity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
        assertFalse(new DatabaseFixStub().isSupported());
    }

    @Test
    public void scannerOpensTheZBarScannerAndHandsBackItsResult() {
        NativeScanner scanner = new NativeScannerStub();
        assertFalse(scanner.isSupported());
        shadowOf(activity.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertTrue(scanner.isSupported());

        scanner.scanQRCode();
        Intent started = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(NativeScannerImpl.ScannerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("qr", false));
        scanner.scanBarCode();
        assertFalse(shadowOf(activity.get()).getNextStartedActivity().getBooleanExtra("qr", true));

        // ZBar's native libraries are for Android devices, so the scanner view is not made here.
        NativeScannerImpl.ScannerActivity screen = Robolectric.buildActivity(NativeScannerImpl.ScannerActivity.class, started).get();
        Result result = new Result();
        result.setContents("CARD-42");
        screen.handleResult(result);
        assertEquals("CARD-42", Display.getInstance().getProperty("scanResult", null));
        assertTrue(screen.isFinishing());
    }
}
