/*
 * Runs a signup form that checks the email, password, name and optional birthday locally, then
 * passes the credentials to Authentication with one shared static callback. On success,
 * completeSignup syncs the local database, or initializes it first. signupUpdated then copies the
 * saved birthday onto the member record, pushes the remote update and finishes through
 * LoginController.completeLogin. Because the callbacks are static, the state machine is kept in
 * ssm and the blocking progress dialog in dlg. The birthday travels from processSignup to
 * signupUpdated through the "Birthday" storage entry.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.components.InfiniteProgress;
import com.codename1.io.Storage;
import com.codename1.ui.Button;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.spinner.Picker;
import com.melleren.coffee.data.Member;
import com.melleren.coffee.login.Authentication;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.Date;

import org.cynodex.auth.AuthenticatedUser;
import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

public class SignupController extends FormController {

    /**
     * Characters allowed in each part of an email address. Input is lowercased before the check,
     * so uppercase letters pass as well.
     */
    private static final String VALID
            = "1234567890-_qwertyuiopasdfghjklzxcvbnm.";

    /**
     * Copied from the form's state machine before authentication starts, so the static callbacks
     * can hand it to completeLogin.
     */
    static StateMachine ssm;
    /**
     * Progress dialog created by showLoading; it is null whenever no dialog is showing.
     */
    private static Dialog dlg = null;
    /**
     * Cleared on each setupButtonActions and set only when the picker fires, so an untouched
     * picker gives no birthday rather than its default date.
     */
    private static boolean dobSelected = false;

    /**
     * Shared by email and Facebook signup; success continues the database steps off the form
     * instance.
     */
    static Authentication.AuthenticationCallback authCallback = new Authentication.AuthenticationCallback() {
        @Override
        public void suceeded(AuthenticatedUser user, String email, String password) {
            completeSignup(user, email, password);
        }

        @Override
        public void failed(String message) {
            hideLoading();
            // A password rejection during signup means the account already exists
            StateMachine.showToast("Please check the password and try again".equals(message) ? "This email is already in use" : message);
        }

    };

    @Override
    public void beforeShow() {
        setupButtonActions();
    }

    @Override
    public void postShow() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean allowBack() {
        return false;
    }

    @Override
    public boolean showStandardMenu() {
        return false;
    }

    /**
     * Wires each button on the current form f, then resets the birthday flag for this showing.
     */
    private void setupButtonActions() {
        Button terms = sm.findTermsButton(f);
        terms.addActionListener(e -> showTerms());

        Button signup = sm.findSignupButton(f);
        signup.addActionListener(e -> processSignup());

        Button fbSignup = sm.findFacebookSignupButton(f);
        fbSignup.addActionListener(e -> processFBSignup(sm));

        Button cancel = sm.findCancelButton(f);
        cancel.addActionListener(e -> sm.showForm("Main", null));
        
        dobSelected = false;
        Picker p = sm.findPicker(f);
        p.addActionListener(e -> dobSelected = true);

    }

    private void processSignup() {
        String email = sm.findEmailTF(f).getText();
        String password = sm.findPasswordTF(f).getText();
        String password2 = sm.findPasswordTF2(f).getText();
        String name = sm.findNameTF(f).getText();

        Date dob = null;
        if (dobSelected) {
            dob = sm.findPicker(f).getDate();
        }
        // With no date, both values are 0, so the future-birthday check below can never fail.
        long dobTime = dob == null ? 0L : dob.getTime();
        long now = dob == null ? 0L : (new Date()).getTime();
        // Checks run in order and only the first failure is shown; an empty email with mismatched
        // passwords reports only "Please enter email".
        if ("".equals(email)) {
            failed("Please enter email");
        } else if ("".equals(password)) {
            failed("Please enter password");
        } else if ("".equals(name)) {
            failed("Please enter name");
        } else if (!password.equals(password2)) {
            failed("Passwords do not match");
        } else if (!emailIsValid(email)) {
            failed("Please enter valid email");
        } else if (dobSelected && dobTime > now) {
            failed("Birthday can't be in the future");
        } else {
            ssm = sm;
            showLoading();
            // dob may be null here; signupUpdated writes a birthday only when it reads back a
            // non-null Date.
            Storage.getInstance().writeObject("Birthday", dob);
            Authentication.AuthenticateUser(email, password, Authentication.getExtras(name, null, null), authCallback, true);
        }
    }

    public static void showLoading() {
        StateMachine.runOnEDT(() -> {
            // The dialog is created on the EDT, so dlg is assigned there rather than in the
            // caller's thread.
            dlg = (new InfiniteProgress()).showInifiniteBlocking();
        });

    }

    public static boolean emailIsValid(String email) {
        boolean valid = false;
        int atPos = email.indexOf("@");
        if (atPos > 0) {
            int lastDot = email.lastIndexOf(".");
            if (lastDot > 0 && atPos <= lastDot) {
                String name = email.substring(0, atPos);
                String site = email.substring(atPos + 1, lastDot);
                String topLevelDomain = email.substring(lastDot + 1);

                if (!invalidInEmail(name) && !invalidInEmail(site) && !invalidInEmail(topLevelDomain)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Returns true at the first character not found in VALID; an empty input has no characters and
     * so returns false.
     */
    private static boolean invalidInEmail(String input) {
        boolean invalid = false;
        for (char c : input.toLowerCase().toCharArray()) {
            if (VALID.indexOf("" + c) == -1) {
                invalid = true;
                break;
            }
        }
        return invalid;
    }

    public static void processFBSignup(StateMachine sm) {
        ssm = sm;
        // The birthday goes in the sign-up's extras; signupUpdated must not upload an earlier one.
        Storage.getInstance().deleteStorageFile("Birthday");
        Authentication.AuthenticateFBUser(authCallback, true);
    }

    private void failed(String message) {
        StateMachine.showToast(message);
    }

    /**
     * The user's passcode is set as Cypria additional data before any sync. If initDB fails, only
     * the progress dialog is hidden and signup stops there.
     */
    private static void completeSignup(AuthenticatedUser user, String email, String password) {
        Cypria.setAdditionalData(user.getPasscode());
        if (Cypria.getInstance().initialized()) {
            Cypria.getInstance().runDatabaseSync(true, Cypria.simpleCallback(e -> {
                signupUpdated(user, email, password);
            }));
        } else {

            LoginController.initDB(() -> {
                signupUpdated(user, email, password);
            }, () -> hideLoading());
        }
    }

    /**
     * The birthday is written to the local Member row before updateRemoteDatabase, so it goes out
     * with the upload. If no member matches the user id, the birthday is skipped. Both upload
     * outcomes still complete the login on the EDT; a failure also shows a toast.
     */
    private static void signupUpdated(AuthenticatedUser user, String email, String password) {
        Member mem = (Member) new DataManager(Member.class).WHERE("ID").EQUAL_TO(user.getUserId()).getOne();
        if (mem != null) {
            Date dob = (Date) Storage.getInstance().readObject("Birthday");
            if (dob != null) {
                mem.setValue("Birthday", dob);
                mem.write();
            }
        }

        Cypria.getInstance().updateRemoteDatabase(true, new Cypria.CypriaUpdateCallback() {
            @Override
            public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                StateMachine.runOnEDT(() -> {
                    hideLoading();
                    LoginController.completeLogin(user, ssm, email, password, false);
                });
            }

            @Override
            public void onFailure(String message) {
                StateMachine.runOnEDT(() -> {
                    hideLoading();
                    StateMachine.showToast("There was an error updating");
                    LoginController.completeLogin(user, ssm, email, password, false);
                });

            }

        });

    }

    /**
     * The null check makes repeated calls harmless, since several paths may try to hide the
     * dialog.
     */
    public static void hideLoading() {
        if (dlg != null) {
            dlg.dispose();
            dlg = null;
        }
    }

    public static void showTerms() {
        // The link is trimmed before being handed to Display.execute to open.
        String tncLink = OrderManager.getTnCLink().trim();
        Display.getInstance().execute(tncLink);
    }


}
