package me.dm7.barcodescanner.zbar;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837564;
    }
}
