/*
 * Shows a ten-minute voucher for sm.currentCard: its short name, description, extras, stamp
 * character and a countdown line. A UITimer bound to the form calls checkTime every second to
 * refresh the countdown, and goes back with a toast once the time is up. The Done button and a
 * missing card both go back immediately. The validity window begins on the first show while the
 * static startTime is null, and is not restarted while startTime stays set.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.l10n.SimpleDateFormat;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.Toolbar;
import com.codename1.ui.util.UITimer;

import java.util.Date;

import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

public class VoucherController extends FormController {

    /**
     * Public and static; while it is non-null, beforeShow keeps the existing window instead of
     * starting a new one.
     */
    public static Long startTime = null;

    /**
     * 600 * 1000 ms, which is ten minutes of validity.
     */
    static Long VALID_LENGTH = 600 * 1000l;

    Date validTil;

    /**
     * Hour without a leading zero, minutes and AM/PM marker, then day/month/year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("h:mmaa dd/MM/yyyy");

    @Override
    public void beforeShow() {
        if (startTime == null) {
            startTime = (new Date()).getTime();
            validTil = new Date(startTime + VALID_LENGTH);
        }
        populateFields();
        setupDoneButton();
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
        return true;
    }

    @Override
    public void setupTitlebar(Toolbar tb) {
        f.removeAllCommands();
    }

    private void populateFields() {
        // Without a current card there is nothing to show, so the form is left at once.
        if (sm.currentCard == null) {
            sm.back();
        } else {
            populateSize();
            populateExtras();
            updateTime();
            setupUpdateTimer();
            setIcon();
        }
    }

    private void populateSize() {
        sm.findSize(f).setText((String) sm.currentCard.getField("ShortName"));
        ((TextArea) sm.findCoffeeSize(f)).setText((String) sm.currentCard.getField("Description"));
    }

    private String getCoffeeSizeText() {
        String size = (String) sm.currentCard.getField("Size");
        // A missing Size field gives an empty string instead of null.
        if (size == null) {
            size = "";
        }
        return size;
    }

    private void populateExtras() {
        Container extras = sm.findExtrasList(f);
        extras.removeAll();
        Boolean extraShot = (Boolean) sm.currentCard.getField("ExtraShot");
        if (extraShot != null && extraShot) {
            extras.add(new Label("Extra Shot"));
        }
        Boolean flavourShot = (Boolean) sm.currentCard.getField("FlavourShot");
        if (flavourShot != null && flavourShot) {
            extras.add(new Label("Flavour Shot"));
        }
    }

    private void updateTime() {
        TextArea timeDisplay = sm.findTimeDisplay(f);
        timeDisplay.setText(getTimeMessage());
    }

    private void setupUpdateTimer() {
        UITimer timer = new UITimer(() -> checkTime());
        // Repeats every 1000 ms and is bound to f, so ticks are tied to this form.
        timer.schedule(1000, true, f);

    }

    private String getTimeMessage() {
        long remaingingTime = getRemaining();
        int min = asMinutes(remaingingTime);

        return "Valid for " + min + " minutes untill " + sdf.format(validTil);
    }

    private long getRemaining() {
        return validTil.getTime() - (new Date()).getTime();
    }

    private int asMinutes(long remaingingTime) {
        // Rounds to the nearest minute: 90,000 ms gives 1.5 + 0.5 = 2, while 89,999 ms gives
        // 1.99998, which floors to 1.
        return (int) Math.floor(((float) remaingingTime / 60000f) + 0.5);
    }

    private void checkTime() {
        // At zero or below, the voucher has expired, so the form goes back instead of showing a
        // negative count.
        if (getRemaining() <= 0) {
            sm.back();
            StateMachine.showToast("Voutcher has timed out");
        } else {
            updateTime();
        }
    }

    private void setupDoneButton() {
        Button done = sm.findDoneButton(f);
        // Earlier listeners are removed first, so repeated shows don't stack several back calls on
        // one press.
        DataUI.removeAllActionListeners(done);
        done.addActionListener(e -> {
                sm.back();
        });
    }

    private void setIcon() {
        String stampChar = sm.currentCard.getStampChar(true);
        sm.findLabel(f).setText(stampChar);
    }

}
