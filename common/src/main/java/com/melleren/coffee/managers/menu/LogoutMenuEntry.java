/*
 * Side-menu entry, shown on every form with no icon, that logs the user out and returns to the
 * Main form through the StateMachine given to its constructor.
 */
package com.melleren.coffee.managers.menu;

import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;
import com.melleren.coffee.managers.forms.LoginController;

import org.cynodex.uimanager.MenuEntry;

import userclasses.StateMachine;

public class LogoutMenuEntry implements MenuEntry{
    StateMachine sm;
    public LogoutMenuEntry(StateMachine sm){
        this.sm = sm;
    }
    @Override
    public Character getMaterialIcon() {
        return null;
    }

    @Override
    public void action(ActionEvent evt) {
        logoutUser();
    }

    private void logoutUser(){
        // The static user is cleared before LoginController.logout, and the Main form is shown
        // last, with no extra data.
        StateMachine.user = null;
        LoginController.logout();
        sm.showForm("Main", null);
    }

    @Override
    public String getMenuLabel() {
        return "Log out";
    }

    @Override
    public boolean showInMenu(Form f) {
        return true;
    }
}
