/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package me.startex.myloyalty.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fix.coffee.permission.C2D_MESSAGE";
    }
}
