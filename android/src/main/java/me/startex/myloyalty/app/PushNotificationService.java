/*
 * Gives the Codename One Android push service this app's stub class and, while the stub is
 * running, the app instance as the push callback; in every other case the callback is null.
 */
package me.startex.myloyalty.app;

import com.codename1.push.PushCallback;

public class PushNotificationService extends com.codename1.impl.android.PushNotificationService {
    @Override
    public PushCallback getPushCallbackInstance() {
        if(StartexCoffeeStub.isRunning()) {
            Object o = StartexCoffeeStub.getAppInstance();
            if(o instanceof PushCallback) {
                return (PushCallback) o;
            }
        }
        return null;
    }

    @Override
    public Class getStubClass() {
        return StartexCoffeeStub.class;
    }
}
