/*
 * Side-menu entry, shown on every form with no icon, that shows the terms through SignupController
 * and then closes the current side menu.
 */
package com.melleren.coffee.managers.menu;

import com.codename1.ui.Form;
import com.codename1.ui.SideMenuBar;
import com.codename1.ui.events.ActionEvent;
import com.melleren.coffee.managers.forms.SignupController;

import org.cynodex.uimanager.MenuEntry;

public class TnCEntry implements MenuEntry {
    @Override
    public Character getMaterialIcon() {
        return null;
    }

    @Override
    public void action(ActionEvent evt) {
        showTandCs();
    }

    private void showTandCs(){
        SignupController.showTerms();
        SideMenuBar.closeCurrentMenu();
    }
    @Override
    public String getMenuLabel() {
        return "Terms and Conditions";
    }

    @Override
    public boolean showInMenu(Form f) {
        return true;
    }
}
