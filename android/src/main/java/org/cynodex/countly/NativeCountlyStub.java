/*
 * Android bridge for the Countly native interface that passes each call unchanged to one
 * NativeCountlyImpl made with the stub, so that object's started flag lasts as long as this stub.
 * Segment arguments arrive as "key,value|key,value" strings built by the shared Countly class,
 * which obtains this stub through NativeLookup.
 */
package org.cynodex.countly;

public class NativeCountlyStub implements NativeCountly {
    private NativeCountlyImpl impl = new NativeCountlyImpl();
    
    @Override
    public void initCountly(java.lang.String serverUrl, java.lang.String appKey, java.lang.String deviceId, int type) {
        impl.initCountly(serverUrl, appKey, deviceId, type);
    }

    @Override
    public void recordEvent(java.lang.String key, java.lang.String segmentation, int count, double sum) {
        impl.recordEvent(key, segmentation, count, sum);
    }

    @Override
    public void recordView(java.lang.String title) {
        impl.recordView(title);
    }

    @Override
    public void setCustomCrashSegments(java.lang.String segmentation) {
        impl.setCustomCrashSegments(segmentation);
    }

    @Override
    public void addCrashLog(java.lang.String record) {
        impl.addCrashLog(record);
    }

    @Override
    public void onStop() {
        impl.onStop();
    }

    @Override
    public void onStart() {
        // Repeated starts are ignored by the implementation until onStop clears its started flag.
        impl.onStart();
    }

    @Override
    public void halt() {
        impl.halt();
    }

    @Override
    public boolean isSupported() {
        return impl.isSupported();
    }
}
