/*
 * Side-menu entry, shown on every form with no icon, whose action asks Display to open the support
 * contact web address.
 */
package com.melleren.coffee.managers.menu;

import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;

import org.cynodex.uimanager.MenuEntry;

public class SupportMenuEntry implements MenuEntry {
    @Override
    public Character getMaterialIcon() {
        return null;
    }

    @Override
    public void action(ActionEvent evt) {
        Display.getInstance().execute("http://support.example/contact/");
    }

    @Override
    public String getMenuLabel() {
        return "Support";
    }

    @Override
    public boolean showInMenu(Form f) {
        return true;
    }
}
