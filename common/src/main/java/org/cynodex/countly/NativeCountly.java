/*
 * Declares the calls the shared Countly class forwards to platform code, with segment maps passed
 * flattened as "key,value|key,value" strings.
 */
package org.cynodex.countly;

import com.codename1.system.NativeInterface;

public interface NativeCountly extends NativeInterface {

    void initCountly(String serverUrl, String appKey, String deviceId, int type);

    /**
     * An empty string stands for no segments.
     */
    void setCustomCrashSegments(String segmentString);

    void recordEvent(String key, String segmentString, int count, double sum);

    void addCrashLog(String record);

    void recordView(String title);

    void onStart();

    void onStop();

    void halt();

}
