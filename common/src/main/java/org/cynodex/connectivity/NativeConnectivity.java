package org.cynodex.connectivity;

import com.codename1.system.NativeInterface;

/**
 * isSupported comes from NativeInterface; check it before calling getConnectionStatus.
 */
public interface NativeConnectivity extends NativeInterface {
    /**
     * Returns the current connection status.
     * @return the connection status code
     */
    public int getConnectionStatus();
}
