/*
 * A side menu item: FormManager shows it for each form that showInMenu accepts, runs action, then
 * refreshes that form.
 */
package org.cynodex.uimanager;

import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;

public interface MenuEntry {
    Character getMaterialIcon();
    String getMenuLabel();
    boolean showInMenu(Form f);
    void action(ActionEvent evt);
}
