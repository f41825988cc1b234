/*
 * Receives push broadcasts on Android and routes them by intent action: registration results,
 * incoming messages, and boot completion on devices without the market app. A new registration id
 * is saved to both Android and Codename One preferences, registered with the push server, and
 * handed to the app on the EDT. A registration error is handed to the app the same way. An
 * incoming message goes straight to the app's push callback when the stub is running. Otherwise it
 * is added to the pending list and, for certain numeric types, shown as one shared system
 * notification built from the pending messages for that type.
 */
package me.startex.myloyalty.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.codename1.impl.android.AndroidImplementation;
import com.codename1.io.Preferences;
import com.codename1.io.Util;
import com.codename1.push.PushCallback;
import com.codename1.ui.Display;
import com.melleren.coffee.StartexCoffee;

public class PushReceiver extends BroadcastReceiver {

    private Context context;
    /**
     * Name of the private SharedPreferences file that stores the registration id under
     * REGISTRATION_KEY.
     */
    private static String KEY = "c2dmPref";
    private static String REGISTRATION_KEY = "registrationKey";
    public static final String BUILD_KEY = "ZWZhMjdkMzkkO29vbCM7ICYlPnUnIyc1KyJ+LisoehNAERpA";
    public static final String BUILT_BY_USER = "b2tgb0Vqbnx9Zm5hYmBkdWg8cHs7eG0=";

    // Intent extra data keys. Need to include the following in any intent
    // this class handles.
    public static final String C2DM_MESSAGE_EXTRA = "message";
    /**
     * Extra holding the message type as a numeric string; types 3 to 6 change how the text is
     * split, titled or sounded.
     */
    public static final String C2DM_MESSAGE_TYPE_EXTRA = "messageType";
    public static final String PACKAGE_NAME = "me.startex.myloyalty.app";

    /**
     * Decodes with Util.xorDecode; applied to BUILT_BY_USER to form the user part of the key sent
     * when registering for push.
     */
    public String d(String s) {
        return Util.xorDecode(s);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // Broadcasts with any other action, and boot completion when the market app is present,
        // fall through with no effect.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && !AndroidImplementation.hasAndroidMarket(context)) {
            // This is a 3rd party push service start it
            PushNotificationService.startServiceIfRequired(PushNotificationService.class, context);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        System.out.println("Push handleRegistration() received: " + registration);
        // The error extra is checked before the registration id, so an intent that carries both is
        // treated as a failure.
        if (intent.getStringExtra("error") != null) {
            final String error = intent.getStringExtra("error");
            System.out.println("Push handleRegistration() error: "+error);
            //notify the application:
            Object app = StartexCoffeeStub.getAppInstance();
            if(app instanceof PushCallback) {
                final StartexCoffee main = (StartexCoffee)app;

                // callSerially runs the callback on the Codename One EDT rather than on the
                // Android main thread, where onReceive runs; the error code passed is always 0.
                Display.getInstance().callSerially(new Runnable(){
                    public void run(){
                            main.pushRegistrationError(error, 0);
                        
                    }
                });
            }
        } else if (intent.getStringExtra("unregistered") != null) {
            System.out.println("Push deregistered!");
        } else if (registration != null) {

            System.out.println("Push handleRegistration() Sending registration to server!");

            // The id is stored twice: in the private Android preferences under KEY and
            // REGISTRATION_KEY, and in Codename One Preferences as push_key; commit writes the
            // Android copy synchronously.
            SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();

            editor.putString(REGISTRATION_KEY, registration);
            Preferences.set("push_key", registration);
            editor.commit();

            // The server key is the decoded BUILT_BY_USER value, a slash, and the package name,
            // sent with type byte 1 and an empty string argument.
            AndroidImplementation.registerPushOnServer(registration, d(BUILT_BY_USER) + "/" + PACKAGE_NAME, (byte) 1, "", PACKAGE_NAME);

            // The app is told only after the server registration call returns, and only if its
            // instance implements PushCallback.
            Object app = StartexCoffeeStub.getAppInstance();
            if(app instanceof PushCallback) {
                final StartexCoffee main = (StartexCoffee)app;

                Display.getInstance().callSerially(new Runnable(){
                    public void run(){

                        main.registeredForPush(registration);



                    }
                });
            }
        }
    }

    private void handleMessage(Context context, Intent intent) {
        // extract the message
        final String type = intent.getExtras().getString(C2DM_MESSAGE_TYPE_EXTRA);
        // An empty type is taken as no type, so it builds a plain notification below.
        final String messageType = "".equals(type) ? null : type;
        final String message = intent.getExtras().getString(C2DM_MESSAGE_EXTRA);

        System.out.println("Push message received: " + message);
        System.out.println("Push type: " + messageType);
        System.out.println("Is running: " + StartexCoffeeStub.isRunning());
        // While the app runs, the message skips the notification bar and goes to the app's push
        // callback.
        if (StartexCoffeeStub.isRunning()) {
            Object app = StartexCoffeeStub.getAppInstance();
            if(app instanceof PushCallback) {

                final StartexCoffee main = (StartexCoffee)app;
                // The type is published as the display property pushType before the callback is
                // queued, so it is already set when push runs.
                Display.getInstance().setProperty("pushType", messageType);
                Display.getInstance().callSerially(new Runnable(){
                    public void run(){
                        // Types 3 and 6 carry two values joined by ';', and each is delivered in
                        // its own push call: "Hello;42" gives push("Hello") then push("42"). The
                        // message needs at least one ';' here, and a non-null type must parse as
                        // an integer.
                        if(messageType!=null && (Integer.parseInt(messageType)==3||Integer.parseInt(messageType)==6)){
                            String[] parts = message.split(";");
                            main.push(parts[0]);
                            main.push(parts[1]);

                        }else{

                            main.push(message);
                        }
                    }
                });

            }
        } else {

            // Every background message is added to the pending list for its type, including types
            // that get no system notification.
            AndroidImplementation.appendNotification(messageType, message, context);
            // A notification is shown for no type, any type below 2, and types 3 to 6; type 2 and
            // types 7 and above are only stored. Example: "1" passes the below-2 test, while "2"
            // fails every test.
            if (messageType==null || messageType.length()==0 || 
                    Integer.parseInt(messageType)<2 || messageType.equals("3") || 
                    messageType.equals("4")|| messageType.equals("5")|| messageType.equals("6")) {
                // create the notification
                String actualMessage = message;
                String title = "My Loyalty";
                // For types 3 and 6 only the text before the first ';' is used, so "Hello;42"
                // shows Hello.
                if(messageType!=null && (Integer.parseInt(messageType)==3||Integer.parseInt(messageType)==6)){
                    String[] parts = message.split(";");
                    actualMessage = parts[0];

                }if(messageType!=null && (Integer.parseInt(messageType)==4)){
                    // Type 4 messages take the form "title;body": "Sale;Two for one" gives the
                    // title Sale and the text Two for one in place of the default title.
                    String[] parts = message.split(";");
                    title = parts[0];
                    actualMessage = parts[1];

                }
                
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Tapping the notification launches the stub activity.
                Intent newIntent = new Intent(context, StartexCoffeeStub.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                
                
                Bitmap icon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.icon)).getBitmap();

                // notification id is 1, reused so that multiple messages
                // share the same notification
                int notifyID = 1;
                
                // The title is either the default or the one from a type 4 message, and
                // actualMessage serves only as the ticker; the body text comes from the pending
                // list further down.
                NotificationCompat.Builder mNotifyBuilder= new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setLargeIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(actualMessage);
                
                // types 5 and 6 are silent
                if(!(messageType!=null && (Integer.parseInt(messageType)==5 || Integer.parseInt(messageType)==6))){
                
                	// Every type other than 5 and 6 plays the default notification sound.
                	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                	mNotifyBuilder.setSound(alarmSound);
                
                }

                // The body is built from the pending messages for this type. Exactly one message
                // becomes the content text, while any other count fills an inbox style with one
                // line per message. The count is shown as the notification number.
                String[] messages = AndroidImplementation.
                        getPendingPush(messageType, context);
                int numMessages = messages.length;
                if(numMessages==1){
                    mNotifyBuilder.setContentText(messages[0]);    
                }else{
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    for(int i=0;i < messages.length;i++)
                        inboxStyle.addLine(messages[i]);
                    mNotifyBuilder.setStyle(inboxStyle);
                }
                mNotifyBuilder.setNumber(numMessages);
                nm.notify(notifyID, mNotifyBuilder.build());

            }

        }

    }

}
