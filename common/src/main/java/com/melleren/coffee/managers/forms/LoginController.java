package com.melleren.coffee.managers.forms;

import com.codename1.io.Log;
import com.codename1.io.Storage;
import com.codename1.ui.Display;
import com.melleren.coffee.data.Member;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.login.Authentication;
import com.melleren.coffee.managers.ModuleManager;

import org.cynodex.auth.AuthenticatedUser;
import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.cynodex.datamanagement.cypria.exceptions.DatabaseNotSupportedException;
import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

/**
 * Main (login) form: logs in with email and password or Facebook, then initialises and syncs the
 * database and opens the home form that the modules call for.
 */
public class LoginController extends FormController {

    /**
     * The same name is used to open, clear and reopen the database, so all three must stay in
     * step.
     */
    public static final String DATABASE_NAME = "coffee.db";

    /**
     * Shared by email and Facebook login; both set SignupController.ssm before starting
     * authentication so it has a state machine.
     */
    static Authentication.AuthenticationCallback loginCallback = new Authentication.AuthenticationCallback() {
        @Override
        public void suceeded(AuthenticatedUser user, String email, String password) {
            // A login always syncs before opening home.
            completeLogin(user, SignupController.ssm, email, password, true);
        }

        @Override
        public void failed(String message) {
            // Hiding the spinner and the toast are posted to the EDT.
            StateMachine.runOnEDT(() -> {
                SignupController.hideLoading();
                StateMachine.showToast(message);
            });
        }
    };

    @Override
    public void beforeShow() {
        sm.findLoginButton(f).addActionListener(e -> processLogin());
        sm.findFacebookLoginButton(f).addActionListener(e -> {
            SignupController.ssm = sm;
            Authentication.AuthenticateFBUser(loginCallback, false);
        });
        sm.findForgotPassword(f).addActionListener(e -> Display.getInstance().execute(StateMachine.serverURL + "/auth/reset"));
        sm.findSignupButton(f).addActionListener(e -> sm.showForm("Signup", null));
    }

    @Override
    public void postShow() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean allowBack() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean showStandardMenu() {
        return false;
    }

    private void processLogin() {
        // The email is trimmed but the password is not, so spaces in a password count.
        String email = sm.findEmailTF(f).getText().trim();
        String password = sm.findPasswordTF(f).getText();
        if ("".equals(email)) {
            StateMachine.showToast("Please enter email");
        } else if ("".equals(password)) {
            StateMachine.showToast("Please enter password");
        } else {
            SignupController.ssm = sm;
            SignupController.showLoading();
            Authentication.AuthenticateUser(email, password, null, loginCallback, false);
        }
    }

    /**
     * Opens the database (created, seeded and synced on first use) or syncs an open one; exactly
     * one of the two runnables then runs on the EDT.
     */
    public static void initDB(Runnable onSuccess, Runnable onFailure) {
        Cypria.CypriaUpdateCallback callback = new Cypria.CypriaUpdateCallback() {
            @Override
            public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                StateMachine.runOnEDT(onSuccess);
            }

            // Cypria reports a sync that can't reach the server twice: by its error listener and by the request
            boolean failed;

            @Override
            public void onFailure(String message) {
                Log.p("Database sync failed: " + message);
                // Only the first failure runs onFailure; later ones are logged only.
                if (!failed) {
                    failed = true;
                    StateMachine.runOnEDT(onFailure);
                }
            }
        };
        // An open database is only synced; otherwise it is opened with the same callback.
        if (Cypria.getInstance().initialized()) {
            Cypria.getInstance().runDatabaseSync(true, callback);
        } else {
            try {
                Cypria.getInstance().initializeDatabase(DATABASE_NAME, callback);
            } catch (DatabaseNotSupportedException ex) {
                Log.e(ex);
                // An unsupported database counts as a failure, so the caller still gets exactly
                // one callback.
                StateMachine.runOnEDT(onFailure);
            }
        }
    }

    /**
     * Makes the user current; with sync true the database is initialised and synced first, as a
     * login needs and a signup (which has synced already) does not.
     */
    public static void completeLogin(AuthenticatedUser user, StateMachine sm, String email, String password, boolean sync) {
        // The passcode is stored before initDB starts, so it is in place for the sync.
        StateMachine.passCode = user.getPasscode();
        Cypria.setAdditionalData(user.getPasscode());
        // Both flags are cleared on every login so a new session starts with neither set.
        Storage.getInstance().writeObject("PLACING NEW ORDER", false);
        Storage.getInstance().writeObject("ADDING NEW COFFEE", false);
        if (sync) {
            initDB(() -> {
                SignupController.hideLoading();
                openHome(user, sm);
            }, () -> {
                SignupController.hideLoading();
                // Falling back works only when this user's Member row is already stored locally.
                if (localMember(user) != null) {
                    // The server can't be reached: the stored user goes on with the local data, once
                    // the sync's error listener is gone (it would take the home form's own requests' errors)
                    Display.getInstance().callSerially(() -> openHome(user, sm));
                } else {
                    StateMachine.showToast("There was an error loading your data");
                }
            });
        } else {
            openHome(user, sm);
        }
    }

    private static Member localMember(AuthenticatedUser user) {
        return (Member) new DataManager(Member.class).WHERE("ID").EQUAL_TO(user.getUserId()).getOne();
    }

    private static void openHome(AuthenticatedUser user, StateMachine sm) {
        // Null when the user has no local Member row; then checkUDID is skipped.
        StateMachine.user = localMember(user);
        if (StateMachine.user != null) {
            StateMachine.user.checkUDID();
        }
        ModuleManager.updateModules();
        StateMachine.updateLocation();
        completeLogin(sm);
    }

    /**
     * Asks for an outlet where several are offered, then opens MyCards, or Orders when only
     * ordering is on.
     */
    public static void completeLogin(StateMachine sm) {
        Outlet.checkOutletSelected();
        // Orders opens only when loyalty is off and ordering is available.
        if (ModuleManager.isModuleEnabled(ModuleManager.LOYALTY) || !ModuleManager.isOrderingAvailable()) {
            sm.showForm("MyCards", null);
        } else {
            sm.showForm("Orders", null);
        }
    }

    public static void logout() {
        // The passcode and stored user are cleared first, so nothing below runs with the old
        // login.
        StateMachine.passCode = null;
        Cypria.setAdditionalData(null);
        Storage.getInstance().deleteStorageFile("AuthenticatedUser");
        // The next user starts on an empty database, which their login fills: the forms list every
        // row it holds
        Cypria cypria = Cypria.getInstance();
        if (cypria.initialized()) {
            // Suspended before clearing, then reopened empty under the same name.
            cypria.suspend();
            cypria.clearDatabase(DATABASE_NAME);
            try {
                cypria.initializeDatabase(DATABASE_NAME, null, false);
            } catch (DatabaseNotSupportedException ex) {
                Log.e(ex);
            }
        }
    }
}
