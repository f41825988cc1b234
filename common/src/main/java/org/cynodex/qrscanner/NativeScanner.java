package org.cynodex.qrscanner;

import com.codename1.system.NativeInterface;

/**
 * Native scanning calls; check isSupported before using them.
 */
public interface NativeScanner extends NativeInterface {
  /**
   * Scan a Native QR Code
   */
  void scanQRCode();

  /**
   * Scan a Native bar code
   */
  void scanBarCode();
}
