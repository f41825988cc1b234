/*
 * Android side of the connectivity native interface, handing both status and support queries to
 * one NativeConnectivityImpl created with the stub.
 */
package org.cynodex.connectivity;

public class NativeConnectivityStub implements NativeConnectivity {
    private NativeConnectivityImpl impl = new NativeConnectivityImpl();
    
    @Override
    public int getConnectionStatus() {
        return impl.getConnectionStatus();
    }

    @Override
    public boolean isSupported() {
        return impl.isSupported();
    }
}
