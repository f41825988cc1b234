/*
 * Redeems a loyalty card in a fixed order: show a blocking progress dialog, push local changes to
 * the remote database, post the redeem request, and mark each returned stamp as redeemed locally.
 * Finally it syncs the database and finishes in redeemCompleted. The static dlg is shared by this
 * chain, and both the completion path and the failure path dispose it.
 */
package com.melleren.coffee.managers.network;

import com.codename1.components.InfiniteProgress;
import com.codename1.io.Log;
import com.codename1.io.Util;
import com.codename1.ui.Dialog;
import com.melleren.coffee.data.Card;
import com.melleren.coffee.data.Stamp;

import java.io.IOException;
import java.io.InputStream;

import org.cynodex.datamanagement.cypria.Communication;
import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;

import userclasses.StateMachine;

public class CardManager {
    static Dialog dlg;
    static String redeemCardURl = "/coffee/redeemcard/";

    public static void redeemCard(Card card, Runnable onComplete){
        dlg = new InfiniteProgress().showInifiniteBlocking();
        // The redeem request goes out only after updateRemoteDatabase calls back.
        Cypria.getInstance().updateRemoteDatabase(true, Cypria.simpleCallback(evt->{
            requestRedeem(card, onComplete);
        }));
    }
    private static void requestRedeem(Card card, Runnable onComplete){
        // A single-element array lets the anonymous callback set the failure flag.
        Boolean[] failed = {false};
        // The body is the passcode and the card ID joined by '|': passCode 1234 and card 17 give
        // "1234|17".
        String body = StateMachine.passCode + "|" + (Integer) card.getField("ID");
        Log.p("Redeeming card " + card.getField("ID"));
        Communication.getData(StateMachine.serverURL + redeemCardURl, new Communication.CommunicationResult() {
            @Override
            protected void getResult(InputStream result) {
                try {
                    String resStr = Util.readToString(result);
                    Log.p("redeem reuslt: " + resStr);
                    // The response is a comma-separated list of stamp IDs, so "5,9" marks stamps 5
                    // and 9 as redeemed.
                    String stampIDs[] = Util.split(resStr, ",");
                    for(String id: stampIDs){
                        redeemStamp(id);
                    }
                    Log.p("finished redeeming");
                }catch (IOException ex){
                    Log.e(ex);
                }finally {
                    // The sync and completion run in finally, so they still happen after a read
                    // error unless onFailure has set the flag.
                    if(!failed[0])
                        Cypria.getInstance().runDatabaseSync(Cypria.simpleCallback(evt->
                                redeemCompleted(onComplete)));
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                dlg.dispose();
                StateMachine.showToast("There was an error redeeming:\n" + message);
                failed[0] = true;
            }
        }, body, false);

    }

    static void redeemCompleted(Runnable onComplete){
        dlg.dispose();

        StateMachine.showToast("Redeemed");
        onComplete.run();
    }

    static void redeemStamp(String id){
        // Looks up the stamp by ID in the local store; an ID with no match is skipped.
        Stamp s = new DataManager(Stamp.class).WHERE("ID").EQUAL_TO(id).getOne();
        if(s != null){
            s.setValue("Redeemed", true);
            s.write();
        }
    }
}
