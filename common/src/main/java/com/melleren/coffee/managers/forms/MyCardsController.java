/*
 * Builds the MyCards form from the local database. populateCards fills the greeting and the Cards
 * container with one CardDisplay button per card of the current member, moving cards whose valid
 * stamps reach their total into a second tab. setupButtons wires the scan, order and favourites
 * buttons. beforeShow runs both, while refresh only repopulates and revalidates; the side menu's
 * callback triggers that refresh through FormManager.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.system.NativeLookup;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.SideMenuBar;
import com.codename1.ui.Tabs;
import com.codename1.ui.Toolbar;
import com.codename1.ui.layouts.BoxLayout;
import com.melleren.coffee.data.Card;
import com.melleren.coffee.managers.ModuleManager;

import java.util.List;

import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.qrscanner.NativeScanner;
import org.cynodex.uimanager.FormController;
import org.cynodex.uimanager.FormManager;

import userclasses.StateMachine;

/**
 * MyCards form: the member's loyalty cards with their stamp counts; full cards get a tab of their
 * own.
 */
public class MyCardsController extends FormController {

    @Override
    public void beforeShow() {
        populateCards();
        setupButtons();
    }

    @Override
    public void postShow() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean allowBack() {
        return true;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void refresh() {
        populateCards();
        f.revalidate();
    }

    @Override
    public void setupTitlebar(Toolbar tb) {
        FavouritesSideMenu.addMenu(tb, sm, () -> StateMachine.runOnEDT(() -> FormManager.getInstance(sm).refreshForm(f)));
    }

    private void populateCards() {
        // With no user the greeting falls back to "Your cards" and the card list stays null, so
        // the bottom message asks for a first scan.
        String name = StateMachine.user == null ? null : (String) StateMachine.user.getField("FirstName");
        sm.findTopMessage(f).setText(name == null ? "Your cards" : "Hi " + name + ", here are your cards");
        Container cards = sm.findCards(f);
        // Cleared first because refresh calls populateCards again on the same form; without this
        // the cards would be added twice.
        cards.removeAll();
        List<Card> all = StateMachine.user == null ? null
                : new DataManager(Card.class).WHERE("MemberID").EQUAL_TO(StateMachine.user.getField("ID")).get();
        Container current = new Container(BoxLayout.y());
        Container full = new Container(BoxLayout.y());
        if (all != null) {
            for (Card card : all) {
                // A card counts as full when its valid stamps reach or pass its total. With a
                // total of 10, a card with 9 stamps stays current, and one with 10 or 11 moves to
                // the full tab.
                int stamps = card.getValidStamps().size();
                (stamps >= card.getTotal() ? full : current).add(getCardDisplay(card, stamps));
            }
        }
        // Tabs appear only when at least one card is full; otherwise the current cards are added
        // directly.
        if (full.getComponentCount() > 0) {
            Tabs tabs = new Tabs();
            tabs.setName("Tabs");
            // Registered as UIBuilder registers what it builds, so findByName (the tutorial) finds it
            f.putClientProperty("%Tabs%", tabs);
            tabs.addTab("Cards", current);
            tabs.addTab("Full cards", full);
            cards.add(tabs);
        } else {
            cards.add(current);
        }
        sm.findBottomMessage(f).setText(all == null || all.isEmpty()
                ? "Scan a code at the counter to start a card" : "Tap a card to see its stamps");
    }

    private Container getCardDisplay(Card card, int stamps) {
        Container display = sm.createContainer("CardDisplay");
        Button b = sm.findDisplayButton(display);
        // Labels the button with title, two spaces, then stamps over total, e.g. a title "Latte"
        // with 7 of 10 gives "Latte  7/10".
        b.setText(card.getField("Title") + "  " + stamps + "/" + card.getTotal());
        b.addActionListener(e -> {
            // The chosen card reaches the Card form through sm.currentCard, which is set before
            // showForm opens that form.
            sm.currentCard = card;
            sm.showForm("Card", null);
        });
        return display;
    }

    private void setupButtons() {
        Button scan = sm.findScanButton(f);
        // Cleared so repeated calls of setupButtons leave a single listener on each button.
        DataUI.removeAllActionListeners(scan);
        scan.addActionListener(e -> {
            NativeScanner scanner = NativeLookup.create(NativeScanner.class);
            // NativeLookup.create may return null where no native implementation exists, so a null
            // scanner and an unsupported one both fall back to the toast.
            if (scanner != null && scanner.isSupported()) {
                scanner.scanQRCode();
            } else {
                StateMachine.showToast("Scanning is not available on this device");
            }
        });

        Button order = sm.findOrderButton(f);
        // The order and favourites buttons are hidden when ordering is unavailable, but they get
        // their listeners either way.
        order.setVisible(ModuleManager.isOrderingAvailable());
        DataUI.removeAllActionListeners(order);
        order.addActionListener(e -> sm.showForm("Orders", null));

        Button fav = sm.findFavButton(f);
        fav.setVisible(ModuleManager.isOrderingAvailable());
        DataUI.removeAllActionListeners(fav);
        // Opens the toolbar's side menu on its right-hand placement.
        fav.addActionListener(e -> ((SideMenuBar) f.getToolbar().getMenuBar()).openMenu(SideMenuBar.COMMAND_PLACEMENT_VALUE_RIGHT));
    }
}
