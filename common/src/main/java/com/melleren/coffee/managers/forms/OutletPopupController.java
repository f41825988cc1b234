/*
 * Runs the popup version of the outlet actions, reading the outlet from sm.currentPopupOutlet. The
 * popup form must be a Dialog, because dismiss casts f to Dialog and disposes it on the EDT
 * instead of going back. Its title component is tied to the outlet's Name through DataUI.
 * Navigation here always uses coordinates, trying the Google Maps scheme on iOS first.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.io.Log;
import com.codename1.maps.Coord;
import com.codename1.ui.Button;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.util.StringUtil;
import com.melleren.coffee.data.Outlet;

import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.uimanager.FormController;

public class OutletPopupController extends FormController {

    @Override
    public void beforeShow() {
        setupOutletName();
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

    private void setupOutletName() {
        // Passes the title component, the current outlet and the field name "Name" to
        // DataUI.setTAtoField.
        DataUI.setTAtoField(sm.findOutletTitle(f),sm.currentPopupOutlet,"Name");
    }

    private void setupButtonActions() {
        Button nav = sm.findNavigateButton(f);
        // As in the details form, each listener looks up sm.currentPopupOutlet at click time.
        nav.addActionListener(e -> { navigateTo(sm.currentPopupOutlet); });
        Button call = sm.findPhoneButton(f);
        call.addActionListener(e -> { callOutlet(sm.currentPopupOutlet); });
        Button set = sm.findSetButton(f);
        set.addActionListener(e -> { setCurrent(sm.currentPopupOutlet); });
        Button close = sm.findCloseButton(f);
        close.addActionListener(e -> { dismiss(); });
    }

    private void navigateTo(Outlet o) {
        dismiss();
        // Only coordinates are used here; a null Coord is logged by the static overload and no
        // navigation app opens.
        Coord location = o.getCoord();
        navigateTo(location);
    }

    public static void navigateTo(Coord endpoint) {
        Display dis = Display.getInstance();
        if(endpoint == null) {
            Log.p("No endpoint found");
        } else {
            if("ios".equals(dis.getPlatformName())) {
                // on iOS, prefer the Google Maps app when it can handle the URL
                String googleNavigationURL = "comgooglemaps://?saddr=&daddr=" + endpoint.getLatitude() + "," + endpoint.getLongitude() + "&directionsmode=driving";
                Boolean canExe = dis.canExecute(googleNavigationURL);
                // A null answer from canExecute counts as not executable.
                if (canExe != null && canExe.booleanValue()) {
                    dis.execute(googleNavigationURL);
                    return;
                }
            }
            dis.openNativeNavigationApp(endpoint.getLatitude(), endpoint.getLongitude());
        }
    }

    private void callOutlet(Outlet o) {
        dismiss();
        callIfPossible((String)o.getField("Phone"));
    }

    private static void callIfPossible(String toCall) {
        String s = toCall;
        s = StringUtil.replaceAll(s, " ", "");
        s = StringUtil.replaceAll(s, "-", "");
        // e.g. "+44 20-7946,00" becomes "4420794600" after the four replacements.
        s = StringUtil.replaceAll(s, "+", "");
        s = StringUtil.replaceAll(s, ",", "");
        if(Display.getInstance().canDial()) {
            Display.getInstance().dial(s);
        }
    }

    private void setCurrent(Outlet o) {
        dismiss();
        // Re-selecting the outlet that is already selected skips the confirmation dialog.
        if(!Outlet.getSelectedOutlet().equals(o)) {
            Boolean change = Dialog.show("Change Outlet",
                    "Change outlet to " + o.getField("Name"), "OK", "Cancel");
            if(change) {
                // callSerially queues the switch to run after the current event, in this order: go
                // back, store the outlet, then complete the login with the new selection.
                Display.getInstance().callSerially(() -> {
                    sm.back();
                    Outlet.setSelectedOutlet(o);
                    LoginController.completeLogin(sm);
                });
            }
        }
    }

    private void dismiss() {
        // The cast throws ClassCastException if this controller is attached to a form that is not
        // a Dialog.
        Display.getInstance().callSerially(() -> {
            ((Dialog)f).dispose();
        });
    }

}
