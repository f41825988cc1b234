package me.startex.myloyalty.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.codename1.io.Preferences;
import com.codename1.ui.Display;
import com.melleren.coffee.StartexCoffee;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StartexCoffeeStub> activity;

    /** Takes the app's place in the stub, recording the calls that reach it on the EDT. */
    static class RecordingApp extends StartexCoffee {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        private final Semaphore made = new Semaphore(0);

        private void record(String call) {
            calls.add(call);
            made.release();
        }

        List<String> await(int count) throws InterruptedException {
            assertTrue("calls so far: " + calls, made.tryAcquire(count, 10, TimeUnit.SECONDS));
            return calls;
        }

        public void init(Object context) { record("init"); }
        public void start() { record("start"); }
        public void stop() { record("stop"); }
        public void destroy() { record("destroy"); }
        public void push(String value) { record("push " + value); }
        public void registeredForPush(String deviceId) { record("registered " + deviceId); }
        public void pushRegistrationError(String error, int errorCode) { record("error " + error); }
    }

    /** Creates the activity, puts a RecordingApp in place of the app it made, and resumes it. */
    static RecordingApp startApp(ActivityController<StartexCoffeeStub> activity) throws Exception {
        // The port builds its user-agent WebView inline only on a thread named "main".
        Thread.currentThread().setName("main");
        activity.create();
        assertTrue(StartexCoffeeStub.getAppInstance() instanceof StartexCoffee);
        RecordingApp main = new RecordingApp();
        Field f = StartexCoffeeStub.class.getDeclaredField("i");
        f.setAccessible(true);
        f.set(null, main);
        activity.start().resume();
        assertEquals(Arrays.asList("init", "start"), main.await(2));
        main.calls.clear();
        return main;
    }

    @After
    public void stopApp() {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
    }

    private void receive(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        new PushReceiver().onReceive(app, intent);
    }

    private void message(String type, String message) {
        receive("com.google.android.c2dm.intent.RECEIVE", "messageType", type, "message", message);
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void registrationStoresTheKeyAndTellsTheRunningApp() throws Exception {
        activity = Robolectric.buildActivity(StartexCoffeeStub.class);
        RecordingApp main = startApp(activity);

        receive("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-123");
        assertEquals(Arrays.asList("registered reg-123"), main.await(1));
        assertEquals("reg-123", app.getSharedPreferences("c2dmPref", Context.MODE_PRIVATE).getString("registrationKey", null));
        assertEquals("reg-123", Preferences.get("push_key", null));

        receive("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        assertEquals("error SERVICE_NOT_AVAILABLE", main.await(1).get(1));
    }

    @Test
    public void aMessageReachesTheRunningAppInItsParts() throws Exception {
        activity = Robolectric.buildActivity(StartexCoffeeStub.class);
        RecordingApp main = startApp(activity);

        message("3", "Stamped;Card 2");
        message("6", "Ready;Order 7");
        message("1", "Hello");
        message("", "No type");
        assertEquals(Arrays.asList("push Stamped", "push Card 2", "push Ready", "push Order 7", "push Hello", "push No type"),
                main.await(6));
        assertNull(notification());

        message("6", "Ready;Order 8");
        main.await(2);
        assertEquals("6", Display.getInstance().getProperty("pushType", null));
    }

    @Test
    public void whileNotRunningAMessageBecomesANotification() {
        assertFalse(StartexCoffeeStub.isRunning());
        message("1", "Your coffee is ready");
        Notification n = notification();
        assertEquals("My Loyalty", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your coffee is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_notify, n.getSmallIcon().getResId());
        assertEquals(1, n.number);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(n.sound);
        assertEquals(StartexCoffeeStub.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second pending message turns it into an inbox of both, titled by a type 4 message.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("messageType", "4").putExtra("message", "Promo;Two for one"));
        ShadowLooper.idleMainLooper();
        n = notification();
        assertEquals("Promo", n.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new CharSequence[] {"Your coffee is ready", "Two for one"},
                n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(2, n.number);
        assertNotNull(n.sound);
    }

    @Test
    public void typesFiveAndSixAreSilent() {
        message("5", "Order ready");
        assertNull(notification().sound);
        message("6", "Collect it;Order 7");
        Notification n = notification();
        assertNull(n.sound);
        assertEquals("Collect it", n.tickerText.toString());
        assertArrayEquals(new CharSequence[] {"Order ready", "Collect it"},
                n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void anEmptyTypeBuildsAPlainNotificationAndTypeTwoNone() {
        message("2", "sync");
        assertNull(notification());
        message("", "Hello");
        Notification n = notification();
        assertEquals("My Loyalty", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.sound);
    }

    @Test
    public void bootCompletedReachesThePushServiceStart() {
        // Without the C2DMNeeded flag the service is not needed.
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());

        app.getSharedPreferences("C2DMNeeded", Context.MODE_PRIVATE).edit().putBoolean("C2DMNeeded", true).commit();
        try {
            receive(Intent.ACTION_BOOT_COMPLETED);
            fail("the service start was not reached");
        } catch (IllegalArgumentException e) {
            // The port names the service by service.getClass(), an implicit intent Android refuses.
            assertTrue(e.getMessage(), e.getMessage().contains("act=java.lang.Class"));
        }
    }

    @Test
    public void theServiceHandsBackTheRunningApp() throws Exception {
        PushNotificationService service = new PushNotificationService();
        assertNull(service.getPushCallbackInstance());
        activity = Robolectric.buildActivity(StartexCoffeeStub.class);
        RecordingApp main = startApp(activity);
        assertSame(main, service.getPushCallbackInstance());
        assertSame(StartexCoffeeStub.class, service.getStubClass());
    }

    @Test
    public void theStubRunsTheAppLifecycle() throws Exception {
        activity = Robolectric.buildActivity(StartexCoffeeStub.class);
        RecordingApp main = startApp(activity);
        assertTrue(StartexCoffeeStub.isRunning());
        assertSame(activity.get(), StartexCoffeeStub.getInstance());
        activity.pause().stop();
        assertFalse(StartexCoffeeStub.isRunning());
        assertEquals(Arrays.asList("stop"), main.await(1));
        activity.destroy();
        activity = null;
        assertEquals(Arrays.asList("stop", "destroy"), main.await(1));
        assertNull(StartexCoffeeStub.getAppInstance());
    }
}
