/*
 * Forwards both scan calls and isSupported to a NativeScannerImpl that each stub creates for
 * itself, passing its isSupported result back unchanged.
 */
package org.cynodex.qrscanner;

public class NativeScannerStub implements NativeScanner {
  private NativeScannerImpl impl = new NativeScannerImpl();

  @Override
  public void scanQRCode() {
    impl.scanQRCode();
  }

  @Override
  public void scanBarCode() {
    impl.scanBarCode();
  }

  @Override
  public boolean isSupported() {
    return impl.isSupported();
  }
}
