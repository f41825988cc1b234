/*
 * Native interface declaring initDatabase; platform implementations also supply isSupported.
 */
package org.cynodex.dbfix;

import com.codename1.system.NativeInterface;

public interface DatabaseFix extends NativeInterface {
  void initDatabase();
}
