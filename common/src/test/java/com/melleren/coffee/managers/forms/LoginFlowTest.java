/*
 * Runs the whole app against an in-process BackendServer and drives it on the EDT the way a user
 * would. startApp starts the server on a free port, and launch points the app at it, stores outlet
 * 1, runs init and start on the EDT and reads the StateMachine back by reflection. Tests fill
 * fields and press buttons on the current form through the StateMachine's find methods. They then
 * poll with waitFor until a form name, a toast or a dialog appears. The server and the
 * StateMachine are static and shared, so the form tests go back to Main with showMain first, and
 * the first test leaves the server running even if it fails. OrderingFormsTest reuses launch,
 * current, find and waitFor.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.io.Storage;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.SideMenuBar;
import com.codename1.ui.TextArea;
import com.codename1.components.ToastBar;
import com.melleren.coffee.StartexCoffee;
import com.melleren.coffee.login.Authentication;
import com.melleren.coffee.managers.menu.LogoutMenuEntry;
import com.melleren.coffee.stubs.BackendServer;
import com.codename1.social.FacebookSignInStandIn;
import com.sun.net.httpserver.HttpServer;

import java.util.Calendar;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cynodex.auth.AuthenticatedUser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import userclasses.StateMachine;

import static org.junit.Assert.*;

/**
 * The app as it starts (StartexCoffee and the StateMachine with /theme.res) against the backend
 * replacement: the login form's messages, a login that syncs and lands on MyCards, its Favourites
 * button, the back arrow's name, an offline login, a Facebook sign-up and logging out.
 */
public class LoginFlowTest {
    /**
     * Replaced by a new server on the same port after the offline part of the first test; stop()
     * stops whichever server is current.
     */
    private static HttpServer server;
    /**
     * Taken from the running app by launch; all form lookups go through it.
     */
    private static StateMachine sm;

    @BeforeClass
    public static void startApp() throws Exception {
        // Port 0 lets the system choose a free port; launch reads the port it actually got.
        server = BackendServer.start("127.0.0.1", 0);
        sm = launch(server);
    }

    /** Starts the app against the given backend, with outlet 1 chosen, and gives its StateMachine. */
    static StateMachine launch(HttpServer server) throws Exception {
        // The port's own window, so the forms and their toasts are laid out and painted as in the app
        Display.init(null);
        // The JavaSE port asks once for an email address for push; this answers it.
        java.util.prefs.Preferences.userNodeForPackage(Component.class).put("user", "tester@example.com");
        // Built from the bound port, so the app calls this server.
        System.setProperty("ServerURL", "http://127.0.0.1:" + server.getAddress().getPort());
        // Outlet 1 is chosen beforehand, so no outlet selection dialog opens.
        Storage.getInstance().writeObject("SELECTED_OUTLET", 1);
        // The app is constructed on the test thread, but init and start run inside
        // callSeriallyAndWait, so launch returns only after start has finished on the EDT.
        StartexCoffee app = new StartexCoffee();
        Display.getInstance().callSeriallyAndWait(() -> {
            app.init(null);
            app.start();
        });
        // StartexCoffee keeps its StateMachine in a private field named sm.
        return (StateMachine) getField(app, "sm");
    }

    @AfterClass
    public static void stop() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void loginShowsItsMessagesThenOpensMyCardsAndLogsOut() throws Exception {
        // logIn finds its fields on the current form, so Main must be showing.
        showMain();
        // Each failed attempt shows its own toast and leaves Main current, as the assertion after
        // the third one checks.
        logIn("", "x");
        waitFor("empty email message", () -> toastShows("Please enter email"));
        logIn("nobody@example.com", "x");
        waitFor("unknown email message", () -> toastShows("User not found"));
        logIn("jane@example.com", "wrong");
        waitFor("wrong password message", () -> toastShows("Please check the password and try again"));
        assertEquals("Main", current().getName());

        // The correct password syncs before MyCards opens, so the test polls for the form name.
        logIn("jane@example.com", "latte123");
        waitFor("MyCards after the sync", () -> "MyCards".equals(current().getName()));
        assertEquals("Jane", StateMachine.user.getField("FirstName"));
        Form f = current();
        // The assertion message ties the Tabs component to the full card.
        Component tabs = sm.findByName("Tabs", f);
        assertNotNull("the full card gets a tab of its own", tabs);
        // Card rows read title, two spaces, then valid stamps over the total; Coffee Club is the
        // full card at 8/8.
        assertTrue(containsText(f, "Coffee Club  8/8"));
        assertTrue(containsText(f, "Ponsonby Regulars  3/10"));

        // The Favourites button on MyCards opens the side menu.
        press(sm.findFavButton(f));
        waitFor("the side menu from the Favourites button", SideMenuBar::isShowing);
        // The menu is closed so that the later presses reach the form and not the menu.
        Display.getInstance().callSeriallyAndWait(SideMenuBar::closeCurrentMenu);
        waitFor("the menu closed", () -> !SideMenuBar.isShowing());

        // The back arrow that FormManager puts on a form is found by the name the Order tutorial reads
        press((Button) find(f, "Ponsonby Regulars  3/10"));
        // Both the form name and the Back component are checked in one EDT pass, so the arrow is
        // known to be on the Card form.
        waitFor("the back arrow on the card", () -> "Card".equals(current().getName()) && sm.findByName("Back", current()) != null);
        // getComponentForm shows that the arrow belongs to the form now showing and not to an
        // earlier one.
        assertSame(current(), sm.findByName("Back", current()).getComponentForm());

        // The app is started again with the server gone: the stored user gets in on the local data
        showMain();
        // The port is kept so that the new server can bind to it, since the app's ServerURL still
        // points there.
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            logIn("jane@example.com", "latte123");
            waitFor("MyCards offline", () -> "MyCards".equals(current().getName()));
            assertTrue(containsText(current(), "Ponsonby Regulars  3/10"));
        } finally {
            // Restarted in finally, so later tests and the stop method have a server even if an
            // offline assertion fails.
            server = BackendServer.start("127.0.0.1", port);
        }

        // Logging out through the menu entry on the EDT ends the test on Main with passCode
        // cleared.
        Display.getInstance().callSeriallyAndWait(() -> new LogoutMenuEntry(sm).action(null));
        assertEquals("Main", current().getName());
        assertNull(StateMachine.passCode);
    }

    /**
     * The stored user answers a login when the server can't be reached; without one it fails.
     */
    @Test
    public void offlineLoginUsesTheStoredUser() throws Exception {
        // A one-element array lets the anonymous callback hand its result to the test thread.
        String[] result = new String[1];
        Authentication.AuthenticationCallback cb = new Authentication.AuthenticationCallback() {
            public void failed(String errorMessage) {
                result[0] = "failed: " + errorMessage;
            }

            public void suceeded(AuthenticatedUser user, String email, String password) {
                result[0] = "user " + user.getUserId();
            }
        };
        // This first call reaches the server; its answer is kept so the offline answer can be
        // compared with it.
        Authentication.AuthenticateUser("jane@example.com", "latte123", null, cb, false);
        waitFor("online login", () -> result[0] != null);
        String online = result[0];
        assertTrue(online, online.startsWith("user "));

        String url = AuthenticatedUser.getServerURL();
        // Nothing listens on loopback port 1, so the connection fails and Authentication has to
        // answer from the stored user.
        AuthenticatedUser.setServerURL("http://127.0.0.1:1");
        try {
            result[0] = null;
            Authentication.AuthenticateUser("jane@example.com", "latte123", null, cb, false);
            waitFor("offline login", () -> result[0] != null);
            // The offline login gives the same user ID as the online one.
            assertEquals(online, result[0]);

            // Logging out removes the stored user, so the next offline attempt has nothing to fall
            // back on.
            LoginController.logout();
            result[0] = null;
            Authentication.AuthenticateUser("jane@example.com", "latte123", null, cb, false);
            waitFor("offline login after logout", () -> result[0] != null);
            assertEquals("failed: Cannot log in while offline, please check and try again", result[0]);
        } finally {
            // Restored in finally so that the other tests reach the server again.
            AuthenticatedUser.setServerURL(url);
        }
    }

    /**
     * The Facebook sign-up sends the birthday asked for; an earlier e-mail sign-up's stored one
     * is not uploaded over it.
     */
    @Test
    public void facebookSignupKeepsItsOwnBirthday() throws Exception {
        FacebookSignInStandIn.register();
        showMain();
        Calendar earlier = Calendar.getInstance();
        earlier.set(1981, Calendar.DECEMBER, 12);
        // The 1981 date stands for a birthday stored by an earlier e-mail sign-up; the test passes
        // only if the sign-up uploads 1990 and not this date.
        Storage.getInstance().writeObject("Birthday", earlier.getTime());
        // callSerially returns at once, so the test thread is free to wait for the dialog and
        // press Done.
        Display.getInstance().callSerially(() -> SignupController.processFBSignup(sm));
        waitFor("the birthday dialog", () -> current() instanceof Dialog);
        Form dialog = current();
        Button done = (Button) find(dialog, "Done");
        press(done);
        waitFor("MyCards after the sign-up", () -> "MyCards".equals(current().getName()));
        Calendar birthday = Calendar.getInstance();
        // The member's Birthday field is stored as epoch milliseconds.
        birthday.setTimeInMillis((Long) StateMachine.user.getField("Birthday"));
        assertEquals("the birthday the dialog offers", 1990, birthday.get(Calendar.YEAR));
        // Logs out so the next test starts on Main.
        Display.getInstance().callSeriallyAndWait(() -> new LogoutMenuEntry(sm).action(null));
    }

    /**
     * Only shows Main when another form is current, so an open Main is not rebuilt.
     */
    private static void showMain() throws Exception {
        if (!"Main".equals(current().getName())) {
            Display.getInstance().callSeriallyAndWait(() -> sm.showForm("Main", null));
        }
    }

    /**
     * pressed followed by released fires the button's action as a tap would; both run on the EDT.
     */
    private static void press(Button b) throws Exception {
        Display.getInstance().callSeriallyAndWait(() -> {
            b.pressed();
            b.released();
        });
    }

    /**
     * Returns once the press has been delivered, not when the login finishes; callers wait for the
     * result with waitFor.
     */
    private static void logIn(String email, String password) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Display.getInstance().callSerially(() -> {
            Form f = current();
            sm.findEmailTF(f).setText(email);
            sm.findPasswordTF(f).setText(password);
            Button login = sm.findLoginButton(f);
            login.pressed();
            login.released();
            done.complete(null);
        });
        // Waits at most 10 seconds for the EDT to run the press.
        done.get(10, TimeUnit.SECONDS);
    }

    /**
     * Null until the first form is shown, which toastShows checks for.
     */
    static Form current() {
        return Display.getInstance().getCurrent();
    }

    private static boolean toastShows(String text) {
        Form f = current();
        // Toasts are shown in the form's layered pane for ToastBar, so the text is searched there
        // and not in the form's content.
        return f != null && containsText(f.getLayeredPane(ToastBar.class, false), text);
    }

    private static boolean containsText(Component c, String text) {
        return find(c, text) != null;
    }

    /** The label, button or text area that shows text, within c. */
    static Component find(Component c, String text) {
        if (c instanceof Label && text.equals(((Label) c).getText())
                || c instanceof TextArea && text.equals(((TextArea) c).getText())) {
            return c;
        }
        if (c instanceof Container) {
            Container cnt = (Container) c;
            for (int i = 0; i < cnt.getComponentCount(); i++) {
                Component found = find(cnt.getComponentAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms for up to 30 seconds and fails with what when time runs out.
     */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            boolean[] met = new boolean[1];
            // The condition runs on the EDT so it reads the UI without racing the app; the array
            // carries the answer out of the lambda.
            Display.getInstance().callSeriallyAndWait(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * getDeclaredField finds only fields declared on o's own class, not inherited ones;
     * setAccessible opens a private field.
     */
    static Object getField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
