/*
 * Forwards initDatabase and isSupported to a DatabaseFixImpl created with each stub, so callers
 * get exactly what that class returns.
 */
package org.cynodex.dbfix;

public class DatabaseFixStub implements DatabaseFix {
  private DatabaseFixImpl impl = new DatabaseFixImpl();

  @Override
  public void initDatabase() {
    impl.initDatabase();
  }

  @Override
  public boolean isSupported() {
    return impl.isSupported();
  }
}
