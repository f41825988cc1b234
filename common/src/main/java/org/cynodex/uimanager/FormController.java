/*
 * Per-form callbacks that FormManager calls by form name after storing the current Form and
 * StateMachine in the public fields. By default the standard side menu is kept, and refresh and
 * the titlebar are left unchanged.
 */
package org.cynodex.uimanager;

import com.codename1.ui.Form;
import com.codename1.ui.Toolbar;

import userclasses.StateMachine;

public abstract class FormController {
    public StateMachine sm;
    public Form f;
    
    public abstract void beforeShow();
    public abstract void postShow();
    public abstract void exit ();
    
    public void refresh() {
        
    }
    
    public boolean showStandardMenu() {
        return true;
    }
    
    public abstract boolean allowBack();
    public abstract void onResume();

    public void setupTitlebar(Toolbar tb) {
        
    }
}
