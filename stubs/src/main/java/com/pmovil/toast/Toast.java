/*
 * Stand-in for the CN1Toast cn1lib (com.pmovil.toast), which no registry serves: it hands the
 * message on to Codename One's own ToastBar.
 */
package com.pmovil.toast;

import com.codename1.components.ToastBar;
import com.codename1.ui.FontImage;

public class Toast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private final String text;
    private final int duration;

    private Toast(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    public static Toast makeText(Object context, String text, int duration) {
        return new Toast(text, duration);
    }

    public void show() {
        ToastBar.showMessage(text, FontImage.MATERIAL_INFO, duration == LENGTH_LONG ? 3500 : 2000);
    }
}
