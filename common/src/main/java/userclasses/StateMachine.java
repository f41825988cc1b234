/*
 * Sets up the app when the UI builder base calls initVars. Setup restarts networking with three
 * threads, locks orientation, registers form controllers and side menu entries with FormManager,
 * and registers data classes with Cypria, plus a subset for sync. It then sets up tutorials, push
 * and error reports. The show and exit overrides call the base class first and then the matching
 * FormManager hook. Static helpers show toasts, run code on the EDT and cache the device location.
 * A push payload either shows a message dialog, or alerts the user and syncs Cypria before
 * refreshing the current form.
 */
package userclasses;

import com.codename1.io.Log;
import com.codename1.io.NetworkManager;
import com.codename1.location.Location;
import com.codename1.location.LocationListener;
import com.codename1.location.LocationManager;
import com.codename1.media.Media;
import com.codename1.media.MediaManager;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Toolbar;
import com.codename1.ui.util.Resources;
import com.pmovil.toast.Toast;
import com.melleren.coffee.StartexCoffee;
import com.melleren.coffee.data.Card;
import com.melleren.coffee.data.Coffee;
import com.melleren.coffee.data.CoffeeExtra;
import com.melleren.coffee.data.CoffeeOrder;
import com.melleren.coffee.data.CoffeeType;
import com.melleren.coffee.data.ExtraType;
import com.melleren.coffee.data.LoyaltyProduct;
import com.melleren.coffee.data.Member;
import com.melleren.coffee.data.MilkType;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.data.RewardProgram;
import com.melleren.coffee.data.SizeOption;
import com.melleren.coffee.data.Stamp;
import com.melleren.coffee.data.SweetnerType;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.data.foodordering.FoodChoice;
import com.melleren.coffee.data.foodordering.FoodOption;
import com.melleren.coffee.data.foodordering.FoodType;
import com.melleren.coffee.managers.forms.CardController;
import com.melleren.coffee.managers.forms.CurrentOrderController;
import com.melleren.coffee.managers.forms.EditCoffeeController;
import com.melleren.coffee.managers.forms.EditFoodController;
import com.melleren.coffee.managers.forms.LoginController;
import com.melleren.coffee.managers.forms.MyCardsController;
import com.melleren.coffee.managers.forms.NearMeController;
import com.melleren.coffee.managers.forms.OrdersController;
import com.melleren.coffee.managers.forms.OutletDetailsController;
import com.melleren.coffee.managers.forms.OutletPopupController;
import com.melleren.coffee.managers.forms.SignupController;
import com.melleren.coffee.managers.forms.VoucherController;
import com.melleren.coffee.managers.menu.ChangeOutletEntry;
import com.melleren.coffee.managers.menu.LogoutMenuEntry;
import com.melleren.coffee.managers.menu.ShowHelpEntry;
import com.melleren.coffee.managers.menu.SupportMenuEntry;
import com.melleren.coffee.managers.menu.TnCEntry;

import generated.StateMachineBase;

import java.io.IOException;
import java.util.Hashtable;

import nz.co.cynodex.usererror.UserErrorReports;

import org.cynodex.auth.AuthenticatedUser;
import org.cynodex.countly.Countly;
import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.cynodex.tutorial.StartexTutorials;
import org.cynodex.uimanager.FormManager;

public class StateMachine extends StateMachineBase {
    /**
     * The Media of the last alert sound, shared by all instances and replaced by playAlertSound.
     */
    private static Media audio;
    public static String serverURL;
    public static String defaultIcon;
    public static String defaultFoodIcon;
    /**
     * Must be set before initVars: initPush puts it into a Hashtable, which throws
     * NullPointerException for a null value.
     */
    private static String googlePushKey;
    /**
     * The last device location, written by processLocationUpdate and its listener and returned by
     * getCachedLocation.
     */
    private static Location location;

    public StateMachine(String resFile) {
        super(resFile);
    }

    public static void setGooglePushKey(String googlePushKey) {
        StateMachine.googlePushKey = googlePushKey;
    }

    /**
     * The first parameter's name differs from its field, so it is assigned unqualified; the second
     * shadows its field and needs the class name.
     */
    public static void setDefaultIcons(String defultIcon, String defaultFoodIcon) {
        defaultIcon = defultIcon;
        StateMachine.defaultFoodIcon = defaultFoodIcon;
    }

    @Override
    protected void initVars(Resources res) {
        // The manager is stopped, set to three threads and started again, so the pool restarts
        // with three threads.
        NetworkManager.getInstance().shutdownSync();
        NetworkManager.getInstance().setThreadCount(3);
        NetworkManager.getInstance().start();

        Display.getInstance().lockOrientation(true);
        Toolbar.setOnTopSideMenu(false);

        // This is the first getInstance call, so the singleton is bound to this state machine;
        // FormManager.getInstance() elsewhere depends on it having run.
        fm = FormManager.getInstance(this);
        // A static setter called through the instance; it places side menu commands on the right.
        fm.setRightSideMenu(true);

        // Side menu order follows registration: these four entries, then any controllers below
        // that implement MenuEntry, then SupportMenuEntry last.
        fm.registerExtraMenuEntry(new LogoutMenuEntry(this));
        fm.registerExtraMenuEntry(new ChangeOutletEntry());
        fm.registerExtraMenuEntry(new ShowHelpEntry());
        fm.registerExtraMenuEntry(new TnCEntry());

        // Keys must equal the forms' names, since FormManager finds controllers by Form.getName();
        // Main is also where clearNavigationStack points back.
        fm.registerController("Main", new LoginController());
        fm.registerController("Signup", new SignupController());
        fm.registerController("MyCards", new MyCardsController());
        fm.registerController("Orders", new OrdersController());
        fm.registerController("Order", new CurrentOrderController());
        fm.registerController("EditCoffee", new EditCoffeeController());
        fm.registerController("EditFoodItem", new EditFoodController());
        fm.registerController("Card", new CardController());
        fm.registerController("Voucher", new VoucherController());
        fm.registerController("NearMe", new NearMeController());
        fm.registerController("OutletDetails", new OutletDetailsController());
        fm.registerController("OutletPopup", new OutletPopupController());
        fm.registerExtraMenuEntry(new SupportMenuEntry());

        // Classes that Cypria stores; the seven passed to registerSync below all appear here too.
        Cypria.getInstance().register(
                Card.class,
                RewardProgram.class,
                Stamp.class,
                CoffeeOrder.class,
                Coffee.class,
                CoffeeExtra.class,
                CoffeeType.class,
                SweetnerType.class,
                ExtraType.class,
                MilkType.class,
                Member.class,
                Outlet.class,
                SizeOption.class,
                LoyaltyProduct.class,
                Food.class,
                FoodChoice.class,
                FoodOption.class,
                FoodType.class
        );

        Cypria.getInstance()
                .registerSync(
                        Card.class,
                        Stamp.class,
                        CoffeeOrder.class,
                        Coffee.class,
                        CoffeeExtra.class,
                        Food.class,
                        Member.class
                );

        Cypria.setDuplicateNetworkCalls(true);
        Cypria.setTimeout(1200000);

        StartexTutorials.setupTutorials();
        initPush();
        // setServerURL does not pass the URL to UserErrorReports, so a URL set after initVars
        // never reaches it.
        UserErrorReports.setURL(serverURL);
    }

    /**
     * Assigned in initVars; the lifecycle overrides use it without a null check, so they expect
     * initVars to have run.
     */
    private FormManager fm;

    private void initPush() {
        Hashtable meta = new Hashtable();
        meta.put("googlePlay", googlePushKey);
        Display.getInstance().registerPush(meta, false);
    }

    public static void setServerURL(String url) {
        // One URL feeds the public field, Cypria sync and authentication.
        serverURL = url;
        Cypria.setSyncURL(url);
        AuthenticatedUser.setServerURL(url);
    }

    @Override
    protected void postShow(Form f) {
        // Base handling runs first, then the controller's postShow through FormManager.
        super.postShow(f);
        fm.postShow(f);
    }

    @Override
    protected void beforeShow(Form f) {
        super.beforeShow(f);
        fm.beforeShow(f);

        // record which named form is being shown
        if (f != null && f.getName() != null) {
            // A form named Orders records "Form Shown: Orders"; unnamed forms record nothing.
            Countly.recordEvent("Form Shown: " + f.getName());
        }
    }

    @Override
    protected void exitForm(Form f) {
        super.exitForm(f);
        fm.exit(f);
    }

    // Lets the form's controller decide whether going back to it is allowed
    @Override
    protected boolean allowBackTo (String formName) {
        return fm.allowBack(formName);
    }

    public Container createContainer(String name) {
        Container res;
        try {
            // Any failure loading from the current resource file falls back to the bundled
            // /theme_base.res with the same container name.
            res = super.createContainer(fetchResourceFile(), name);
        } catch (Exception e) {
            res = super.createContainer("/theme_base.res", name);
        }
        return res;
    }

    public static void showToast(String message) {
        // Length 1 is passed straight to Toast as the default.
        showToast(message, 1);
    }

    public static void showToast(String message, int length) {
        // Posted to the EDT, where any exception from Toast is swallowed, so a failed toast is
        // silent.
        runOnEDT(() -> {
            try {
                Toast.makeText(StartexCoffee.getContext(), message, length).show();
            } catch (Exception e) {
                // Ignored
            }
        });
    }

    public static void runOnEDT(Runnable runnable) {
        // On the EDT the runnable runs before this returns; from any other thread it is queued and
        // runs later.
        if (Display.getInstance().isEdt()) {
            runnable.run();
        } else {
            Display.getInstance().callSerially(runnable);
        }
    }

    public Image getImage(String name) {
        return fetchResourceFile().getImage(name);
    }

    /**
     * Payloads containing "{Message:" show a dialog with the text after the marker, less the last
     * character, so "{Message:Hi}" shows "Hi".
     */
    public void pushRecived(String value) {

        Log.p("push recived: " + value);
        int marker = value.indexOf("{Message:");
        if (marker != -1) {
            // Adding 9 skips the nine-character marker, and Math.max keeps the end from falling
            // before the start, so a payload that ends right at "{Message:" shows an empty message
            // instead of throwing. The marker may sit anywhere, so "x{Message:Hi}" still shows
            // "Hi".
            String message = value.substring(marker + 9, Math.max(marker + 9, value.length() - 1));
            Dialog.show("", message, "OK", null);
        } else {
            // Any other payload alerts the user, shows the raw text as a toast and starts a data
            // sync.
            Display.getInstance().vibrate(1000);
            playAlertSound();
            showToast(value);
            updateDataAndForm();
        }

    }

    /**
     * Does nothing with no current form; after the sync the form is refreshed on the EDT whether
     * it succeeded or failed.
     */
    private void updateDataAndForm() {
        if (Display.getInstance().getCurrent() != null) {
            // Both callbacks go through runOnEDT, so the refresh happens on the EDT whatever
            // thread reports the result.
            Cypria.getInstance().runDatabaseSync(
                    new Cypria.CypriaUpdateCallback() {
                        @Override
                        public void onSuccess(DatabaseUpdate.UpdateStatus updateStatus) {
                            Log.p("cypria updated");
                            runOnEDT(() -> updateCurrentForm());
                        }

                        @Override
                        public void onFailure(String reason) {
                            Log.p("cypria update failed");
                            runOnEDT(() -> updateCurrentForm());
                        }
                    });
        }
    }

    private void updateCurrentForm() {
        // Read when the callback runs, so it is the form showing after the sync, not the one
        // showing when the sync started.
        Form f = Display.getInstance().getCurrent();
        if (f != null) {
            String name = f.getName();
            // A dialog has no name; refreshForm leaves it as it is.
            if (name != null && !name.equals(f.getName())) {
                this.showForm(name, null);
            } else {
                // refreshForm does nothing for forms without a controller.
                FormManager.getInstance().refreshForm(f);
            }
        }
    }

    /**
     * A new Media is made on each alert and stored in the static field, once the one before is
     * cleaned up; if loading fails, the Media left from the last alert is played.
     */
    private void playAlertSound() {
        try {
            Media next = MediaManager.createMedia(fetchResourceFile().getData("notification-sound.wav"), "audio/wav");
            if (audio != null) {
                audio.cleanup();
            }
            audio = next;
        } catch (IOException ex) {
            Log.e(ex);
        }

        // Null only if no load has ever succeeded, and then nothing plays.
        if (audio != null) {
            audio.play();
        }
    }

    public static void updateLocation() {
        // Location work runs as a background task, so the caller does not wait on it.
        Display.getInstance().scheduleBackgroundTask(() -> processLocationUpdate());
    }

    private static void processLocationUpdate() {
        Log.p("about to update location in statemachine");
        LocationManager locationManager = LocationManager.getLocationManager();
        // Stored even when null, which replaces any earlier cached location.
        location = locationManager.getLastKnownLocation();
        if (location != null)
            Log.p("Location last known set: " + location.getLatitude() + ", " + location.getLongitude());
        locationManager.setLocationListener(new LocationListener() {
            @Override
            public void locationUpdated(Location updated) {
                try {
                    // The listener removes itself on its first update, then stores that update,
                    // replaced by getCurrentLocation when that returns non-null.
                    locationManager.setLocationListener(null);

                    Location current = locationManager.getCurrentLocation();
                    StateMachine.location = updated;
                    if (current != null) {
                        StateMachine.location = current;
                        Log.p("Location updated: " + current.getLatitude() + ", " + current.getLongitude());
                    } else
                        Log.p("Location is null after update");
                } catch (IOException ex) {
                    Log.e(ex);
                }
            }

            public void providerStateChanged(int newState) {
            }
        });

        try {
            Log.p("calling getcurrent location");
            // A direct lookup made right after the listener is registered; an IOException is
            // ignored and leaves the earlier value.
            Location current = locationManager.getCurrentLocation();
            if (current != null) {
                location = current;
                Log.p("Location updated: " + location.getLatitude() + ", " + location.getLongitude());
            }
        } catch (IOException e) {
        }
    }

    public static Location getCachedLocation() {
        // Null until a lookup has produced a location, or after a null last-known location was
        // stored.
        if (location != null)
            Log.p("Location retrived: " + location.getLatitude() + ", " + location.getLongitude());
        return location;
    }

    /**
     * The resource image name that getLogoImage uses, changed by setIcon.
     */
    private String logoImage = "logo.png";
    public Outlet currentPopupOutlet;
    public static String passCode;
    public Image getLogoImage() {
        return getImage(logoImage);
    }

    // Clear Navigation Stack
    public void clearNavigationStack() {
        // Sets Main, the form registered with LoginController, as where back navigation leads.
        this.setBackDestination("Main");
    }
    public void setIcon(String icon){
        logoImage=icon;
    }
    /**
     * Current selections kept on this instance; user is static, so one member is shared by all
     * instances.
     */
    public Food currentFood;
    public Coffee currentCoffee;
    public CoffeeOrder currentOrder;
    public static Member user;
    public Card currentCard;
}
