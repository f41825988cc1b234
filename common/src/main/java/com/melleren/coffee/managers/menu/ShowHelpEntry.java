/*
 * Side-menu entry labelled Show Help, shown on every form with no icon. Its action resets the
 * UITutorial state and then closes the current side menu.
 */
package com.melleren.coffee.managers.menu;

import com.codename1.ui.Form;
import com.codename1.ui.SideMenuBar;
import com.codename1.ui.events.ActionEvent;

import org.cynodex.tutorial.UITutorial;
import org.cynodex.uimanager.MenuEntry;

public class ShowHelpEntry implements MenuEntry{
    @Override
    public Character getMaterialIcon() {
        return null;
    }

    @Override
    public void action(ActionEvent evt) {
        clearTutorial();
    }

    private void clearTutorial(){
        UITutorial.resetTutorial();
        SideMenuBar.closeCurrentMenu();
    }

    @Override
    public String getMenuLabel() {
        return "Show Help";
    }

    @Override
    public boolean showInMenu(Form f) {
        return true;
    }
}
