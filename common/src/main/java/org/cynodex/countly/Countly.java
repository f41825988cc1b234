package org.cynodex.countly;

import com.codename1.impl.CodenameOneThread;
import com.codename1.io.Log;
import com.codename1.io.Storage;
import com.codename1.system.NativeLookup;

import java.util.HashMap;
import java.util.Map;

/**
 *  Main class of Countly integration with CodenameOne
 * 
 **/
public class Countly {
    public static final int MODE_TEST = 0;
    public static final int MODE_PRODUCTION = 1;
    
    /** The local storage variable used to check if tracking is off **/
    public static final String DO_NOT_TRACK = "COUNTLY_TRACKING_OFF";
        
    /**
     * Device ID types passed to the native init. The two-argument init uses OPEN_UDID with a null
     * id.
     */
    public static final int DEVELOPER_SUPPLIED = 0;    
    public static final int OPEN_UDID = 1;
    public static final int ADVERTISING_ID = 2;
    
/** Static Native object that is being used to forward all calls to **/
    static NativeCountly countly;
    private static boolean tracking;

    /**
     * Initializes Countly for use, should be used if not sending a unique device ID
     * @param serverUrl the server URL where countly is located
     * @param appKey 40 char key going to countly 
     */
    public static void init(String serverUrl, String appKey) {
        init(serverUrl, appKey, null, OPEN_UDID);
    }
    
    /**
     * Initializes Countly for use with a developer supplied device ID
     * @param serverUrl the server URL where countly is located
     * @param appKey 40 char key going to countly 
     * @param deviceId the unique device ID
     */
    public static void init(String serverUrl, String appKey, String deviceId) {
        init(serverUrl, appKey, deviceId, DEVELOPER_SUPPLIED);
    }

    /**
     * Initializes Countly for use
     * @param serverUrl the server URL where countly is located
     * @param appKey 40 char key going to countly 
     * @param deviceId the unique device ID, may be null
     * @param type the device ID type
     */
    public static void init(String serverUrl, String appKey, String deviceId, int type) {
        // Every public method is a no-op when tracking is off or no native implementation exists.
        if(getCountly() != null) getCountly().initCountly(serverUrl, appKey, deviceId, type);
    }

    /**
     * Invoked when the app starts, this method is forwarded to the native implementations and should
     * be used instead of Android's onStart for proper lifecycle handling
     */
    public static void onStart() {
        if(getCountly() != null) getCountly().onStart();
    }
    
    /**
     * Invoked when the app stops, this method is forwarded to the native implementations and should
     * be used instead of Android's onStop for proper lifecycle handling
     */
    public static void onStop() {
        if(getCountly() != null){
            try {
                // Ignore any illegal state errors raised while stopping.
                getCountly().onStop();
            } catch (IllegalStateException ex){
            }
        }
    }

    /**
     * Records an event
     * @param key the name for the event
     */
    public static void recordEvent(String key) {
        recordEvent(key, 1);
    }

    /**
     * Records an event
     * @param key the name for the event
     * @param count how many times the event occurred
     */
    public static void recordEvent(String key, int count) {
        // Defaults: count 1 in the single-argument form, sum 0.
        recordEvent(key, count, 0);
    }

    /**
     * Records an event
     * @param key the name for the event
     * @param count how many times the event occurred
     * @param sum how much cash was earned
     */
    public static void recordEvent(String key, int count, double sum) {
        recordEvent(key, null, count, sum);
    }

    /**
     * Records an event
     * @param key the name for the event
     * @param segmentation Map of key value pairs
     * @param count how many times the event occurred
     * @param sum how much cash was earned
     */
    public static void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
        if(getCountly() != null) {
            // Segmentation is flattened to "k1,v1|k2,v2" in map iteration order, so {a=1, b=2} may
            // give "a,1|b,2". Keys and values containing ',' or '|' cannot be split back apart. A
            // null map sends "".
            StringBuilder b = new StringBuilder();
            if(segmentation != null){
                for(Map.Entry<String, String> ent : segmentation.entrySet()) {
                    if(b.length() > 0) {
                        b.append("|");
                    }
                    b.append(ent.getKey()).append(",").append(ent.getValue());
                }
            }
            getCountly().recordEvent(key, b.toString(), count, sum);
        }
    }
    
    /**
     * Records an event
     * @param title the title for the event
     * @param key the name for the subevent
     * @param value the value for the subevent
     */
    public static void recordEvent(String title, String key, String value) {
        // Sends one segment with count 1 and sum 0, so the title is the event name.
        Map<String, String> event = new HashMap<String, String>();
        event.put(key, value);
        recordEvent(title, event, 1, 0);
    } 
    

    /**
     * Records the given view
     * @param title the name of the view
     */
    public static void recordView(String title) {
        if(getCountly() != null) getCountly().recordView(title);
    }
    

    /**
     * Set Custom Segments for Crash Reporting.
     * @param segments Map (String, String) of key segments and their values
     */
    public static void setCustomCrashSegments(Map<String, String> segments) {
        if(getCountly() != null) {
            StringBuilder b = new StringBuilder();
            if(segments != null){
                for(Map.Entry<String, String> ent : segments.entrySet()) {
                    if(b.length() > 0) {
                        b.append("|");
                    }
                    b.append(ent.getKey()).append(",").append(ent.getValue());
                }
            }
            getCountly().setCustomCrashSegments(b.toString());
        }
    }
    

    /**
     * Logs a stack trace to Countly for debugging
     * @param record the stack trace we wish to record
     */
    public static void addCrashLog(String record) {
        if(getCountly() != null) getCountly().addCrashLog(record);
    }
    

    /**
     * Logs an exception to countly
     * @param exception the exception we wish to record
     */
    public static void logException(Exception exception) {
        Log.e(exception);
        if(getCountly() != null) {
            StringBuilder b = new StringBuilder();
            // Yields text like "Exception: java.io.IOException - msg". The stack is appended only
            // on a CodenameOneThread that has a stack frame. The local Log.e above runs even when
            // tracking is off.
            b.append("Exception: ").append(exception.getClass().getName()).append(" - ").append(exception.getMessage());
            Thread thr = Thread.currentThread();
            if(thr instanceof CodenameOneThread && ((CodenameOneThread)thr).hasStackFrame()) {
                b.append(((CodenameOneThread)thr).getStack(exception));
            }
            addCrashLog(b.toString());
        }
    }    
    
    /**
     * Gets the native object, creating it only if tracking is enabled
     * @return static native Countly object, or null if unavailable
     */
    private static NativeCountly getCountly() {
    	// The flag file is checked on every call, so setTracking takes effect on the next call. If
    	// NativeLookup fails or returns null, countly stays null and creation is tried again next
    	// time.
    	Countly.tracking = !Storage.getInstance().exists(Countly.DO_NOT_TRACK);
        if(Countly.countly == null && Countly.tracking){
        	try {
	            NativeCountly ni = NativeLookup.create(NativeCountly.class);
	            if(ni != null) {
	                Countly.countly = ni;
	            }
        	} catch (Exception ex) {
        	}
        }        
        // An object created earlier is still returned after the flag file appears. Only
        // setTracking(false) drops it.
        return Countly.countly;
    }

    /**
     * Sets tracking to either true or false
     * @param val true or false
     */
    public static void setTracking(boolean val) {
        if (val) {
        	// Enabling only removes the flag file. The native object is created lazily on the next
        	// call.
        	Storage.getInstance().deleteStorageFile(Countly.DO_NOT_TRACK);
        } else {
        	// Halting and clearing the native object turns every later call into a no-op until
        	// tracking is enabled again.
        	Storage.getInstance().writeObject(Countly.DO_NOT_TRACK, true);
        	if(Countly.countly != null){
	        	Countly.countly.halt();
	        	Countly.countly = null;
        	}
        }
    }
}
