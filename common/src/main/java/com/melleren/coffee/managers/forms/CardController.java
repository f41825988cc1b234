/*
 * Fills the stamp-card screen from sm.currentCard: the slider and count text show valid stamps
 * against the total, a grid of stamp cells ends in a FREE cell, and the redeem button is enabled
 * once the card is full. beforeShow builds the display and wires the button; postShow sends a
 * login report three seconds after the first display by this controller.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.io.Log;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.Slider;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.ui.layouts.LayeredLayout;
import com.melleren.coffee.data.Stamp;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nz.co.cynodex.usererror.UserErrorReports;

import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

public class CardController extends FormController {

    private boolean loginReported;
    private Timer t;

    @Override
    public void beforeShow() {
        setupCardDisplay();
        setupButton();
    }

    @Override
    public void exit() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean allowBack() {
        return true;
    }

    @Override
    public void postShow() {
        // loginReported belongs to this instance, so showing the form again sends no second
        // report.
        if (!loginReported) {
            t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.p("Sending user login report");
                    UserErrorReports.submitLogin("Login successful");
                    // Cancelling inside the task ends the timer's thread after its single run.
                    t.cancel();
                }
            }, 3000);
            loginReported = true;
        }
    }

    private void setupCardDisplay() {
        int total = sm.currentCard.getTotal();
        List<Stamp> stamps = sm.currentCard.getValidStamps();
        int stampCount = stamps.size();
        Slider s = sm.findAmountSlider(f);
        s.setMaxValue(total);
        s.setProgress(stampCount);

        Label la = sm.findCount(f);
        la.setText(stampCount + "/" + total);
        la = sm.findSize(f);
        la.setText((String) sm.currentCard.getField("Title"));
        Container cardDisplay = sm.findCardDisplay(f);
        setupStamps(cardDisplay, stampCount, total);
        // The redeem button is enabled only once valid stamps reach the total.
        if (stampCount >= total) {
            sm.findRedeemButton(f).setEnabled(true);
        }
    }

    private void setupStamps(Container cardDisplay, int stampCount, int total) {
        cardDisplay.removeAll();
        // Example: total 10 gives cols ceil(sqrt 10) = 4 and rows ceil(11 / 4) = 3, so 12 cells
        // hold 10 stamps, one blank and the free stamp.
        int cols = (int) Math.ceil(Math.sqrt(total));
        // One cell more than the stamps, for the free stamp
        int rows = (int) Math.ceil(((float) (total + 1)) / ((float) cols));
        cardDisplay.setLayout(new GridLayout(rows, cols));
        int count = 0;
        // The first stampCount cells show as stamped, the rest as empty.
        for (int i = 0; i < total; i++, count++) {
            cardDisplay.addComponent(getStamp(i < stampCount));
        }
        // Pad the grid so the free stamp lands in the last cell
        for (; count < (cols * rows) - 1; count++) {
            cardDisplay.addComponent(new Container());
        }
        // The free cell counts as stamped only when the card is full.
        cardDisplay.addComponent(getFreeStamp(stampCount >= total));
    }

    private Component getStamp(boolean stamped) {
        return getCenteredLabel(sm.currentCard.getStampChar(stamped), "Stamp");
    }

    private Container getCenteredLabel(String text, String uiid) {
        Container res = new Container(new BorderLayout(BorderLayout.CENTER_BEHAVIOR_CENTER_ABSOLUTE));
        Label l = new Label(text);
            l.setUIID(uiid);
        res.addComponent(BorderLayout.CENTER, l);
        return res;
    }

    private Component getFreeStamp(boolean stamped) {
        // LayeredLayout draws the FREE text over the stamp glyph; its UIID switches when the card
        // is full.
        Container result = new Container(new LayeredLayout());
        result.addComponent(getCenteredLabel(sm.currentCard.getStampChar(stamped), "Stamp"));
        result.addComponent(getCenteredLabel("FREE", stamped ? "StampedFreeText" : "FreeText"));
        return result;
    }

    private void setupButton() {
        Button redeem = sm.findRedeemButton(f);
        redeem.addActionListener((ActionEvent e) -> {
            Log.p("redeem button pressed");
            // The work runs on the EDT: the form navigates back first, then redeemCard runs with
            // the state machine.
            StateMachine.runOnEDT(() -> {
                sm.back();
                sm.currentCard.redeemCard(sm);
            });
        });
    }
}
