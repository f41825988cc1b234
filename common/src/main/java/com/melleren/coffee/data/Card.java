package com.melleren.coffee.data;

import com.codename1.ui.FontImage;
import com.melleren.coffee.managers.forms.VoucherController;
import com.melleren.coffee.managers.network.CardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

import userclasses.StateMachine;

/**
 * A member's loyalty card: its stamps count towards the reward program's StampsRequired, and a
 * full card is redeemed for a timed voucher.
 */
public class Card extends DataObject {

    /**
     * Stamps needed when the card has no reward program or the program gives no count.
     */
    private static final int DEFAULT_TOTAL = 10;

    /**
     * These fixed lists are what db, hasOne and hasMany hand to DataObject.
     */
    private static final List<Field> dataFields = Arrays.asList(new Field(String.class, "Title"),
                                                                new Field(String.class, "ShortName"),
                                                                new Field(String.class, "Description"),
                                                                new Field(String.class, "Size"),
                                                                new Field(Boolean.class, "ExtraShot"),
                                                                new Field(Boolean.class, "FlavourShot")
                                                                );

    private static final List<Field> has_one = Arrays.asList(new Field(Member.class, "Member"),
                                                             new Field(Outlet.class, "Outlet"),
                                                             new Field(RewardProgram.class, "RewardProgram")
                                                             );

    private static final List<Field> has_many = Arrays.asList(new Field(Stamp.class, "Stamps"));

    public Card() {
        super(Card.class);
    }

    @Override
    protected List<Field> db() {
        return dataFields;
    }

    @Override
    protected List<Field> hasMany() {
        return has_many;
    }

    @Override
    protected List<Field> hasOne() {
        return has_one;
    }

    @Override
    protected List<Field> manyMany() {
        return NONE;
    }

    /**
     * Changes to cards are also sent to the remote database.
     */
    @Override
    protected boolean remoteUpdate() {
        return true;
    }

    public int getTotal() {
        RewardProgram program = (RewardProgram) getField("RewardProgram");
        // For example, a program with StampsRequired 8 gives 8, while a missing program or a null
        // count gives 10.
        Integer required = program == null ? null : (Integer) program.getField("StampsRequired");
        return required == null ? DEFAULT_TOTAL : required;
    }

    /**
     * The card's stamps that have not been redeemed; a null Redeemed counts as not redeemed.
     */
    public List<Stamp> getValidStamps() {
        List<Stamp> valid = new ArrayList<Stamp>();
        // Only stamps whose Redeemed is false or null are kept, in their stored order.
        for (Stamp s : (List<Stamp>) getField("Stamps")) {
            Boolean redeemed = (Boolean) s.getField("Redeemed");
            if (redeemed == null || !redeemed) {
                valid.add(s);
            }
        }
        return valid;
    }

    /**
     * A material design icon character, shown with the "Stamp" UIID.
     */
    public String getStampChar(boolean stamped) {
        // A stamped slot shows the cafe icon and an empty slot shows an unchecked circle.
        return String.valueOf(stamped ? FontImage.MATERIAL_LOCAL_CAFE : FontImage.MATERIAL_RADIO_BUTTON_UNCHECKED);
    }

    /**
     * Redeems the card on the server, then shows the Voucher form for it with a fresh countdown.
     */
    public void redeemCard(StateMachine sm) {
        // The callback moves onto the EDT before touching the UI.
        CardManager.redeemCard(this, () -> StateMachine.runOnEDT(() -> {
            // currentCard is set before the form opens because the Voucher form reads it.
            sm.currentCard = this;
            // Clearing startTime makes the Voucher form begin a new countdown.
            VoucherController.startTime = null;
            sm.showForm("Voucher", null);
        }));
    }
}
