/*
 * Keeps one registry that maps form names to FormController objects and holds the side menu
 * entries, and StateMachine's lifecycle hooks forward to it. Each hook finds the controller by
 * Form.getName(), stores the form and state machine in it, then calls the matching callback; forms
 * with no registered controller get no callback. When a controller keeps the standard menu, the
 * side menu is rebuilt from scratch before show and on refresh. The menu title and right-side
 * placement are static and apply to menus built after they change.
 */
package org.cynodex.uimanager;

import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.FontImage;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Toolbar;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynodex.tutorial.UITutorial;

import userclasses.StateMachine;

public class FormManager {
    /**
     * Created by the first getInstance(sm) call; later calls return it and ignore their argument.
     */
    static FormManager instance = null;
    Map<String, FormController> formControllers = new HashMap<String, FormController>();
    Map<String, Object> persistentData = new HashMap<String, Object> ();
    /**
     * Side menu order is insertion order, and the same entry added twice is listed twice.
     */
    List<MenuEntry> menuEntries = new ArrayList<MenuEntry>();
    StateMachine sm;
    /**
     * Read each time a command is added, so changing it affects only menus built afterwards.
     */
    private static boolean rightSideMenu;
    private static String menuTitle = null;

    private FormManager(StateMachine sm) {
        this.sm = sm;
        // Every form then gets a Toolbar, which buildSideMenu and nameBackArrow use without a null
        // check.
        Toolbar.setGlobalToolbar(true);
    }

    public static FormManager getInstance(StateMachine sm) {
        if (instance == null) {
            instance = new FormManager(sm);
        }

        return instance;
    }

    /**
     * Returns null until getInstance(StateMachine) has run once.
     */
    public static FormManager getInstance() {
        return instance;
    }

    /**
     * Registering again under a name replaces the mapped controller, but a MenuEntry controller is
     * appended to the menu list every time.
     */
    public void registerController(String name, FormController controller) {
        controller.sm = sm;
        formControllers.put(name, controller);
        
        if (controller instanceof MenuEntry) {
            menuEntries.add((MenuEntry) controller);
        }
    }
    
    public void registerExtraMenuEntry (MenuEntry m) {
        menuEntries.add(m);
    }
    
    /**
     * Unchecked cast: a stored value of another type fails with ClassCastException where the
     * caller assigns it, and a missing key gives null.
     */
    public <E> E getPersistentData(String key) {
        return (E) persistentData.get(key);
    }

    public void setPersistentData(String key, Object obj) {
        persistentData.put(key, obj);
    }

    public void clearPersistentData(String key) {
        // Keeps the key mapped to null, so getPersistentData returns null just as it does for an
        // absent key.
        persistentData.put(key, null);
    }

    public void beforeShow(Form f) {
        FormController fc = this.getController(f);
        if (fc != null) {
            this.setupFC(fc, f);
            
            // The menu is rebuilt before the controller's beforeShow, so the controller sees the
            // new toolbar commands.
            if (fc.showStandardMenu()) {
                buildSideMenu(f);
            }
            fc.beforeShow();
        }
    }

    public void postShow(Form f) {
        FormController fc = this.getController(f);
        if (fc != null) {
            this.setupFC(fc, f);
            fc.postShow();
        }

        // These run even for forms that have no controller.
        nameBackArrow(f);
        UITutorial.showTutorialForForm(sm, f);
    }

    public void exit(Form f) {
        FormController fc = this.getController(f);
        if (fc != null) {
            this.setupFC(fc, f);
            fc.exit();
        }

        // buildSideMenu adds the back arrow only while a back command is set, so clearing it here
        // drops the arrow from this form's next menu build.
        f.setBackCommand(null);
    }

    public void onResume(Form f) {
        FormController fc = this.getController(f);
        if (fc != null) {
            this.setupFC(fc, f);
            fc.onResume();
        }
    }
    
    /**
     * Only forms with a controller are refreshed; the menu is rebuilt after the controller's
     * refresh, and revalidate then lays out the changed components.
     */
    public void refreshForm (Form f) {
        FormController fc = this.getController(f);
        if (fc != null) {
            setupFC(fc, f);
            fc.refresh();
            if (fc.showStandardMenu()) {
                buildSideMenu(f);
            }            
            nameBackArrow(f);
            UITutorial.showTutorialForForm(sm, f);
            f.revalidate();
        }
    }
    
    private FormController getController (Form f) {
        // Null for a null form, an unnamed form, or a name with no registered controller.
        return (f != null && f.getName() != null && formControllers.containsKey(f.getName())) 
                ? formControllers.get(f.getName()) :
                null;
    }
    
    private void setupFC (FormController fc, Form f) {
        // Rebound on every callback, so the controller's fields point at the form being handled.
        fc.f = f;
        fc.sm = sm;
    }

    public boolean allowBack(String formName) {
        // Names without a controller default to allowing back navigation.
        return (formControllers.containsKey(formName)) 
                ? formControllers.get(formName).allowBack() :
                true;
    }

    public static void closeDialog(Form f) {
        if (f instanceof Dialog) {
            ((Dialog) f).dispose();
        }
    }
    
    /**
     * The tutorial's "Back" is the arrow's button as the toolbar holds it now (the toolbar makes
     * its buttons anew as commands change); UIBuilder's findByName looks names up in this client
     * property.
     */
    private static void nameBackArrow(Form f) {
        Command back = (Command) f.getClientProperty("BackArrow");
        f.putClientProperty("%Back%", back == null ? null : f.getToolbar().findCommandComponent(back));
    }

    public void reloadSideMenu (Form f) {
        buildSideMenu(f);
    }
    
    private void buildSideMenu(Form f) {
        if (!Dialog.class.isAssignableFrom(f.getClass())) {
            // Read before removeAllCommands, and it decides whether a back arrow is put back.
            Command bk = f.getBackCommand();

            f.removeAllCommands();

            Toolbar tb = f.getToolbar();
            
            f.setToolbar(tb);
            FormController fc = this.getController(f);
            if (fc != null) {
                // The controller styles the title bar after the commands are cleared and before
                // the arrow and menu items are added.
                fc.setupTitlebar(tb);
            }
            
            if (bk != null) {
                tb.getMenuBar().removeAll();
                
                // An empty-text arrow styled as a TitleCommand; pressing it calls sm.back() on the
                // EDT.
                Command back = new Command("", 
                        FontImage.createMaterial(FontImage.MATERIAL_ARROW_BACK, 
                                UIManager.getInstance().getComponentStyle("TitleCommand"))) {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        StateMachine.runOnEDT(() -> sm.back());
                    }
                };
                
                tb.addCommandToLeftBar(back);
                // Stored so that nameBackArrow can find the arrow's current button after the menu
                // is rebuilt.
                f.putClientProperty("BackArrow", back);

            }

            // A null title skips the title row; otherwise a centred label is added as the
            // component of a side menu command named Title.
            if (menuTitle != null) {
                Container titleContainer = new Container(new BorderLayout(BorderLayout.CENTER_BEHAVIOR_CENTER_ABSOLUTE));
                titleContainer.setUIID("MenuTitleAera");

                Label title = new Label(FormManager.menuTitle);
                title.setUIID("MenuTitle");

                titleContainer.addComponent(BorderLayout.CENTER, title);
                addComponentToSideMenu(tb, titleContainer, new Command("Title"));
            }

            // New commands are made on every build, and each entry decides per form whether it
            // appears.
            for (MenuEntry menuEntry : menuEntries) {
                if (menuEntry.showInMenu(f)) {
                    Image icon = null;
                    // A null icon character yields a text-only command.
                    if (menuEntry.getMaterialIcon() != null) {
                        Style s = UIManager.getInstance().getComponentStyle("MenuIcon");
                        icon = FontImage.createMaterial(menuEntry.getMaterialIcon(), s);
                    }

                    Command c = new Command(menuEntry.getMenuLabel(), icon) {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            menuEntry.action(evt);
                            // Refreshes the form that the menu was built for, which rebuilds this
                            // menu when that form's controller shows the standard menu.
                            refreshForm(f);
                        }
                    };
                    addCommandToSideMenu(tb, c);
                }
            }
        }
    }

    public static void addComponentToSideMenu(Toolbar tb, Component cmp, Command c) {
        // The component travels on the command as its SideComponent client property.
        c.putClientProperty("SideComponent", cmp);
        addCommandToSideMenu(tb, c);
    }

    public static void addCommandToSideMenu(Toolbar tb, Command c) {
        if (rightSideMenu) {
            // Every side menu command gets the right placement while rightSideMenu is true.
            c.putClientProperty("placement", "right");
        }
        tb.addCommandToSideMenu(c);
    }

    public static String getMenuTitle() {
        return menuTitle;
    }

    public static void setMenuTitle(String menuTitle) {
        FormManager.menuTitle = menuTitle;
    }

    public static void setRightSideMenu(boolean value) {
        rightSideMenu = value;
    }
}
