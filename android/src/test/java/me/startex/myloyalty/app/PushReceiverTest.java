/*
 * Drives PushReceiver with C2DM intents and checks where each message ends up. While the activity
 * runs, a message goes to StartexCoffee and shows up as logs, dialogs, toasts and syncs. While the
 * activity is stopped, it becomes notification 1, whose number counts the queued messages, and
 * those messages reach the app when it resumes. startApp, waitFor, logged, current and
 * containsText are shared with NativeInterfacesTest. The app does its work on the EDT, apart from
 * the test thread, so results are polled for instead of read at once.
 */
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

import com.codename1.components.ToastBar;
import com.codename1.io.Preferences;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * This field holds the Robolectric application that the receiver, preferences and notification
     * manager are all read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start the app, so stopApp can tear it down; tests that use just the
     * receiver leave it null.
     */
    private ActivityController<StartexCoffeeStub> activity;

    /** Starts the app in its activity, as a user who allowed its notifications and location, up to its Main form. */
    public static ActivityController<StartexCoffeeStub> startApp(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The port builds its user-agent WebView inline only on a thread named "main".
        Thread.currentThread().setName("main");
        // create and resume run StartexCoffeeStub.onCreate and onResume. onResume only queues init
        // and start on the EDT, so the Main form appears later on another thread, which is why
        // waitFor follows.
        ActivityController<StartexCoffeeStub> activity = Robolectric.buildActivity(StartexCoffeeStub.class, intent).create().start().resume();
        waitFor("the Main form", () -> current() != null && "Main".equals(current().getName()));
        return activity;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls every 100 ms up to 300 times, about 30 seconds. The final check turns a timeout
        // into a failed assertion that names what was awaited.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static long logged(String text) {
        // Counts the log entries whose message contains the text. Tests can then ask for an exact
        // number of occurrences, such as three failed syncs.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    public static Form current() {
        return Display.getInstance().getCurrent();
    }

    public static boolean containsText(Component c, String text) {
        // This matches only a Label or TextArea whose whole text equals the given text; a
        // substring does not count.
        if (c instanceof Label && text.equals(((Label) c).getText()) || c instanceof TextArea && text.equals(((TextArea) c).getText())) {
            return true;
        }
        // Searches depth-first into child components. A component that is not a Container fails
        // the loop condition at once, so it is never cast.
        for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
            if (containsText(((Container) c).getComponentAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopApp() {
        if (activity != null) {
            // onStop clears the static running flag and onDestroy clears the app instance, so the
            // next test creates a fresh StartexCoffee.
            activity.pause().stop().destroy();
        }
    }

    private void receive(String action, String... extras) {
        Intent intent = new Intent(action);
        // Extras come in name, value pairs: "messageType", "1" puts messageType=1. The array must
        // therefore hold an even count.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The receiver is called directly on the test thread rather than through a broadcast, so
        // its notification can be checked on the very next line.
        new PushReceiver().onReceive(app, intent);
    }

    private void message(String type, String message) {
        receive("com.google.android.c2dm.intent.RECEIVE", "messageType", type, "message", message);
    }

    private Notification notification() {
        // Reads the notification with id 1, the one the receiver posts; the result is null when
        // nothing was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void registrationStoresTheKeyAndTellsTheRunningApp() throws Exception {
        activity = startApp(null);
        // The key is stored in both the c2dmPref shared preferences and Codename One's push_key
        // preference, and the running app is told so it can log it.
        receive("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-123");
        waitFor("the app's log of the key", () -> logged("Registered for push: reg-123") == 1);
        assertEquals("reg-123", app.getSharedPreferences("c2dmPref", Context.MODE_PRIVATE).getString("registrationKey", null));
        assertEquals("reg-123", Preferences.get("push_key", null));

        // An error extra goes to pushRegistrationError; the expected log shows it arriving with
        // code 0.
        receive("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        waitFor("the app's log of the error", () -> logged("Push registration error 0: SERVICE_NOT_AVAILABLE") == 1);
    }

    @Test
    public void aMessageReachesTheRunningApp() throws Exception {
        activity = startApp(null);
        message("1", "{Message:Welcome}");
        waitFor("the Welcome dialog", () -> current() instanceof Dialog && containsText(current(), "Welcome"));

        // A message is played and a sync is tried (it fails without a logged-in member); after it
        // the open dialog stays as it is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        message("1", "Hello");
        waitFor("the sync", () -> logged("cypria update failed") == 1);
        // The dialog is disposed on the EDT, because Codename One's UI is changed there.
        Display.getInstance().callSerially(() -> ((Dialog) current()).dispose());
        waitFor("the Main form", () -> "Main".equals(current().getName()));

        // Each part of a type 3 message is toasted and synced.
        message("3", "Stamped;Card 2");
        waitFor("the toast", () -> containsText(current().getLayeredPane(ToastBar.class, false), "Stamped"));
        // Splitting "Stamped;Card 2" on the semicolon gives two parts, and each part is synced.
        // With the one earlier failed sync, the count reaches 3.
        waitFor("both parts' syncs", () -> logged("push recived: Card 2") == 1 && logged("cypria update failed") == 3);
        // pushType keeps the last message's type, and a running app gets no notification.
        assertEquals("3", Display.getInstance().getProperty("pushType", null));
        assertNull(notification());
    }

    @Test
    public void messagesQueuedWhileAwayReachTheAppWhenItResumes() throws Exception {
        activity = startApp(null);
        // Stopping clears the running flag, so the next two messages are queued and go to the
        // notification.
        activity.pause().stop();
        message("1", "Your coffee is ready");
        message("4", "Promo;Two for one today");
        // The number counts the queued messages, one for each.
        assertEquals(2, notification().number);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // onResume queues run on the EDT, which hands both queued messages to the app through
        // firePendingPushes.
        activity.restart().resume();
        waitFor("both messages and their syncs", () -> logged("push recived: Your coffee is ready") == 1
                && logged("push recived: Promo;Two for one today") == 1 && logged("cypria update failed") == 2);
        waitFor("the last one's toast", () -> containsText(current().getLayeredPane(ToastBar.class, false), "Promo;Two for one today"));

        // The queue was handed on, so the next message away from the app lists only itself.
        activity.pause().stop();
        message("1", "Order 7 is ready");
        // The count is back to 1, and the text is just the new message.
        assertEquals(1, notification().number);
        assertEquals("Order 7 is ready", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void whileNotRunningAMessageBecomesANotification() {
        // No activity was started here, so the receiver takes the notification path.
        assertFalse(StartexCoffeeStub.isRunning());
        message("1", "Your coffee is ready");
        Notification n = notification();
        assertEquals("My Loyalty", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your coffee is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_notify, n.getSmallIcon().getResId());
        assertEquals(1, n.number);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(n.sound);
        // Tapping the notification opens StartexCoffeeStub.
        assertEquals(StartexCoffeeStub.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second pending message turns it into an inbox of both, titled by a type 4 message.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("messageType", "4").putExtra("message", "Promo;Two for one"));
        // The broadcast goes through Android's delivery instead of a direct call, and idling the
        // main looper delivers it before the checks run.
        ShadowLooper.idleMainLooper();
        n = notification();
        // For type 4, "Promo;Two for one" splits so that Promo becomes the title and "Two for one"
        // becomes its inbox line.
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
        // Type 6 splits too, but its first part, "Collect it", becomes both the ticker and the
        // line, and "Order 7" is not shown.
        message("6", "Collect it;Order 7");
        Notification n = notification();
        assertNull(n.sound);
        assertEquals("Collect it", n.tickerText.toString());
        assertArrayEquals(new CharSequence[] {"Order ready", "Collect it"},
                n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void anEmptyTypeBuildsAPlainNotificationAndTypeTwoNone() {
        // Type 2 posts nothing, while an empty type gets the default title and a sound.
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

        // With the C2DMNeeded flag set, a boot broadcast goes on to start the push service. The
        // exception caught below shows that this start was reached.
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
        // A new service reads the static app instance: null before any activity has been created,
        // and the same StartexCoffee once the app is running.
        assertNull(service.getPushCallbackInstance());
        activity = startApp(null);
        assertSame(StartexCoffeeStub.getAppInstance(), service.getPushCallbackInstance());
        assertSame(StartexCoffeeStub.class, service.getStubClass());
    }
}
