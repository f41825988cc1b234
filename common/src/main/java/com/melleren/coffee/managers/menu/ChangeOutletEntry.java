/*
 * Side-menu entry, with no icon, that opens the outlet selection through
 * Outlet.showOutletSelection. It appears in the menu only while ModuleManager reports the
 * multiple-outlets module enabled, whatever form is passed in.
 */
package com.melleren.coffee.managers.menu;

import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.managers.ModuleManager;

import org.cynodex.uimanager.MenuEntry;

public class ChangeOutletEntry implements MenuEntry {
    @Override
    public Character getMaterialIcon() {
        return null;
    }

    @Override
    public void action(ActionEvent evt) {
        changeOutlet();
    }

    private void changeOutlet(){
        Outlet.showOutletSelection();
    }

    @Override
    public String getMenuLabel() {
        return "Change Outlet";
    }

    @Override
    public boolean showInMenu(Form f) {
        return ModuleManager.isModuleEnabled(ModuleManager.MULTIPLE_OUTLETS);
    }
}
