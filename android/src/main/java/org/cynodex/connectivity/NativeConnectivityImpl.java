package org.cynodex.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.codename1.impl.android.AndroidNativeUtil;

/**
 * Android implementation: the connection status comes from the ConnectivityManager's active
 * network, 0 with no connection, 1 on Wi-Fi and 2 on any other network (mobile data).
 */
public class NativeConnectivityImpl {

    public int getConnectionStatus() {
        ConnectivityManager cm = (ConnectivityManager) AndroidNativeUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no connection.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Ethernet and every other non-Wi-Fi type also give 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public boolean isSupported() {
        return true;
    }
}
