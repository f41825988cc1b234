package org.cynodex.countly;

import android.app.Activity;

import com.codename1.impl.android.AndroidNativeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ly.count.android.sdk.DeviceId;

/**
 * Native Implementation
 *
 **/
public class NativeCountlyImpl {

    /**
     * Guards against starting or stopping the Countly session twice through this object. The flag
     * is not shared between instances.
     */
    boolean isStarted = false;

    /**
     * Initializes Countly for use
     *
     * @param serverUrl the server URL where countly is located
     * @param appKey 40 char key going to countly
     * @param deviceId the unique device ID, may be null
     * @param type index of the device ID type
     */
    public void initCountly(String serverUrl, String appKey, String deviceId, int type) {
        Activity act = AndroidNativeUtil.getActivity();
        // type is an index into DeviceId.Type.values(). It must stay below the enum's size and
        // follows its declaration order.
        ly.count.android.sdk.Countly.sharedInstance().init(act, serverUrl, appKey, deviceId, DeviceId.Type.values()[type]);
    }

    /**
     * Set Custom Segments for Crash Reporting.
     *
     * @param segmentString Map (String, String) of key segments and their
     * values
     */
    public void setCustomCrashSegments(String segmentString) {
        ly.count.android.sdk.Countly.sharedInstance().setCustomCrashSegments(toSegments(segmentString));
    }

    /**
     * Reads "key,value|key,value" into a map: a piece without a comma gets "", and a null or
     * empty string gives null.
     */
    private static Map<String, String> toSegments(String segmentString) {
        Map<String, String> segments = null;
        if (segmentString != null && segmentString.length() > 0) {
            segments = new HashMap<String, String>();
            // Pattern.quote is needed because split takes a regex, and a bare "|" would match the
            // empty string and split between every character.
            String[] segmentArray = segmentString.split(Pattern.quote("|"));
            for (String segment : segmentArray) {
                // Limit 2 keeps any later commas inside the value. For example, "a,b,c" gives key
                // a and value "b,c".
                String[] entries = segment.split(",", 2);
                // A repeated key keeps the last value.
                segments.put(entries[0], entries.length > 1 ? entries[1] : "");
            }
        }
        return segments;
    }

    /**
     * Custom event tracking
     *
     * @param key the title for the event
     * @param segmentString map of key value pairs
     * @param count how many times the event occured
     * @param sum how much cash was earned
     */
    public void recordEvent(String key, String segmentString, int count, double sum) {
        ly.count.android.sdk.Countly.sharedInstance().recordEvent(key, toSegments(segmentString), count, sum);
    }

    /**
     * Logs a stack trace to Countly for debugging
     *
     * @param record the stack trace to record
     */
    public void addCrashLog(String record) {
        ly.count.android.sdk.Countly.sharedInstance().addCrashBreadcrumb(record);
    }

    /**
     * Used for tracking views
     *
     * @param title the name of the view
     */
    public void recordView(String title) {
        ly.count.android.sdk.Countly.sharedInstance().recordView(title);
    }

    /**
     * Starts the Countly session for the current activity
     */
    public void onStart() {
        if (!isStarted) {
            Activity act = AndroidNativeUtil.getActivity();
            ly.count.android.sdk.Countly.sharedInstance().onStart(act);
            // Turn on crash tracking
            ly.count.android.sdk.Countly.sharedInstance().enableCrashReporting();

            isStarted = true;
        }
    }

    /**
     * Stops the Countly session
     */
    public void onStop() {
        if (isStarted) {
            ly.count.android.sdk.Countly.sharedInstance().onStop();
            isStarted = false;
        }
    }

    /**
     * Halts Countly
     */
    public void halt() {
        // isStarted is left unchanged, so a later onStop still calls Countly's onStop.
        ly.count.android.sdk.Countly.sharedInstance().halt();
    }

    public boolean isSupported() {
        return true;
    }

}
