/*
 * Shows one outlet, the one held in sm.currentPopupOutlet, as a form titled with its Name and
 * offering four buttons: directions, call, make current and close. Each button action first queues
 * sm.back through StateMachine.runOnEDT to leave the form, then does its work. Directions use the
 * outlet's Address when it has one and its coordinates otherwise. On iOS they try the Google Maps
 * URL scheme before falling back to the platform's native navigation app.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.components.SpanButton;
import com.codename1.io.Log;
import com.codename1.maps.Coord;
import com.codename1.ui.Button;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.html.HTMLUtils;
import com.codename1.util.StringUtil;
import com.melleren.coffee.data.Outlet;

import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

public class OutletDetailsController extends FormController {

    @Override
    public void beforeShow() {
        setupTitle();
        setupActions();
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

    private void setupTitle() {
        // The title stays null when no outlet is set or its Name field is null, and becomes the
        // empty string below so setTitle never receives null.
        String title = null;
        if(sm.currentPopupOutlet != null) {
            title = (String) sm.currentPopupOutlet.getField("Name");
        }
        if(title == null) {
            title = "";
        }
        f.setTitle(title);
        // Both the form title and the toolbar title are set, so they show the same text.
        f.getToolbar().setTitle(title);
    }

    private void setupActions() {
        Button nav = sm.findDirections(f);
        // The lambdas read sm.currentPopupOutlet when the button is clicked, not when the listener
        // is added, so they act on whatever outlet is current at that moment.
        nav.addActionListener(e -> { navigateTo(sm.currentPopupOutlet); });
        Button call = sm.findCall(f);
        call.addActionListener(e -> { callOutlet(sm.currentPopupOutlet); });
        SpanButton set = sm.findCurrent(f);
        set.addActionListener(e -> { setCurrent(sm.currentPopupOutlet); });
        Button close = sm.findDone(f);
        close.addActionListener(e -> { dismiss(); });
    }

    private void navigateTo(Outlet o) {
        dismiss();

        String address = (String)o.getField("Address");
        // Only a null Address selects the coordinate path; an empty string is still passed on as
        // an address.
        if(address != null) {
            navigateTo(address);
        } else {
            Coord location = o.getCoord();
            navigateTo(location);
        }
    }

    public static void navigateTo(Coord endpoint) {
        Display dis = Display.getInstance();
        if(endpoint == null) {
            Log.p("No endpoint found");
        } else {
            if("ios".equals(dis.getPlatformName())) {
                // on iOS, prefer the Google Maps app when it can handle the URL
                String googleNavigationURL = "comgooglemaps://?saddr=&daddr=" + endpoint.getLatitude() + "," + endpoint.getLongitude() + "&directionsmode=driving";
                // canExecute returns a Boolean that may be null when the platform cannot tell, and
                // null is treated the same as false.
                Boolean canExe = dis.canExecute(googleNavigationURL);
                if (canExe != null && canExe.booleanValue()) {
                    dis.execute(googleNavigationURL);
                    return;
                }
            }
            // Reached on every non-iOS platform, and on iOS whenever the Google Maps scheme is not
            // reported as executable.
            dis.openNativeNavigationApp(endpoint.getLatitude(), endpoint.getLongitude());
        }
    }

    public void navigateTo(String address) {
        Display dis = Display.getInstance();
        if(address == null) {
            Log.p("No endpoint found");
        } else {
            if("ios".equals(dis.getPlatformName())) {
                // on iOS, prefer the Google Maps app when it can handle the URL
                String googleNavigationURL = "comgooglemaps://?saddr=&daddr=" + HTMLUtils.encodeString(address) + "&directionsmode=driving";
                // The address was URL-encoded with HTMLUtils.encodeString before being put into
                // the query, while the native fallback below gets the raw text.
                Boolean canExe = dis.canExecute(googleNavigationURL);
                if (canExe != null && canExe.booleanValue()) {
                    dis.execute(googleNavigationURL);
                    return;
                }
            }
            dis.openNativeNavigationApp(address);
        }
    }

    private void callOutlet(Outlet o) {
        dismiss();
        callIfPossible((String)o.getField("Phone"));
    }

    private static void callIfPossible(String toCall) {
        String s = toCall;
        // Spaces, hyphens, plus signs and commas are removed in turn, e.g. "+1 555-12,34" becomes
        // "15551234".
        s = StringUtil.replaceAll(s, " ", "");
        s = StringUtil.replaceAll(s, "-", "");
        s = StringUtil.replaceAll(s, "+", "");
        s = StringUtil.replaceAll(s, ",", "");
        // When the device cannot dial, nothing happens and nothing is reported.
        if(Display.getInstance().canDial()) {
            Display.getInstance().dial(s);
        }
    }

    private void setCurrent(Outlet o) {
        dismiss();
        // The confirmation is shown only when o differs from the selected outlet by equals, so
        // choosing the already selected outlet just closes the form.
        if(!Outlet.getSelectedOutlet().equals(o)) {
            Boolean change = Dialog.show("Change Outlet",
                    "Change outlet to " + o.getField("Name"), "OK", "Cancel");
            if(change) {
                // Inside one queued task the form is left first, then the new outlet is stored,
                // and only then does LoginController.completeLogin run, so it sees the new
                // selection.
                StateMachine.runOnEDT(() -> {sm.back();Outlet.setSelectedOutlet(o); LoginController.completeLogin(sm);});
            }
        }
    }

    private void dismiss() {
        StateMachine.runOnEDT(() -> {sm.back();});
    }

}
