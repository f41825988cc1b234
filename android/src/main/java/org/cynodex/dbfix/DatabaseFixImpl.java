/*
 * Android side that does nothing on initDatabase and always reports itself unsupported.
 */
package org.cynodex.dbfix;

public class DatabaseFixImpl {
  public void initDatabase(){}
  public boolean isSupported(){
    return false;
  }
}
