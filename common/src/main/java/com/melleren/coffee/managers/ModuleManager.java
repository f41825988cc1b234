/*
 * Keeps per-module enabled flags in Storage, built from a comma-separated string of 1s and 0s.
 * updateModules takes the server's string, else the last stored copy, else a default, and writes
 * every flag twice: as a site-wide flag and as a current flag. When multiple outlets are enabled,
 * the selected outlet then overwrites the current flags of four modules. isModuleEnabled needs
 * both flags true.
 */
package com.melleren.coffee.managers;

import com.codename1.io.Storage;
import com.codename1.util.StringUtil;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.Arrays;
import java.util.List;

public class ModuleManager {

    public static final String LOYALTY = "LOYALTY";
    public static final String ORDERING = "ORDERING";
    public static final String PREPAY = "PREPAY";
    public static final String MULTIPLE_OUTLETS = "MULTIPLE_OUTLETS";
    public static final String PER_OUTLET_LOYALTY = "PER_OUTLET_LOYALTY";
    public static final String FOODORDERING = "FOODORDERING";

    public static void updateModules() {
        String modules = OrderManager.getModules();
        if (modules == null) {
            modules = (String) Storage.getInstance().readObject("MODULES_STRING");
        }
        if (modules == null) {
            // Positions follow the moduleNames order, so this default enables only LOYALTY and
            // ORDERING.
            modules = "1,1,0,0,0,0";
        }
        setModulesFromString(modules);
        updateOutletModules();
    }

    public static void setModulesFromString(String modules) {
        // The raw string is saved first so it serves as the fallback when the server gives none.
        Storage.getInstance().writeObject("MODULES_STRING", modules);
        List<String> flags = StringUtil.tokenize(modules, ",");
        int index = 0;

        List<String> moduleNames = Arrays.asList(LOYALTY, ORDERING, PREPAY, MULTIPLE_OUTLETS, PER_OUTLET_LOYALTY, FOODORDERING);
        for (String moduleName : moduleNames) {
            // Missing positions are disabled and extra ones ignored; e.g. "1,0" enables LOYALTY
            // only and writes "0" for the other four.
            if (flags.size() > index) {
                setModule(moduleName, flags.get(index), true);
            } else {
                setModule(moduleName, "0", true);
            }
            index++;
        }
    }

    public static void updateOutletModules() {
        // This reads the flags just written by setModulesFromString, so updateModules must call it
        // second.
        if (ModuleManager.isModuleEnabled(MULTIPLE_OUTLETS)) {
            Outlet o = Outlet.getSelectedOutlet();
            if (o != null) {
                setModulesFromOutlet(o);
            }
        }
    }

    private static void setModulesFromOutlet(Outlet o) {
        // Outlet values are written without siteWide, so they can only narrow what the site
        // allows, since isModuleEnabled still needs the site flag.
        setModule(LOYALTY, (Boolean) o.getField("Loyalty"), false);
        setModule(ORDERING, (Boolean) o.getField("Ordering"), false);
        setModule(FOODORDERING, (Boolean) o.getField("FoodOrdering"), false);
        setModule(PREPAY, (Boolean) o.getField("ECommerce"), false);
    }

    public static void setModule(String name, String enabled, boolean siteWide) {
        // Only exactly "1" counts as enabled; "true" or " 1" store false.
        setModule(name, "1".equals(enabled), siteWide);
    }

    public static void setModule(String name, Boolean enabled, boolean siteWide) {
        Storage.getInstance().writeObject("MODULE_ENABLED_" + name, enabled);
        if (siteWide) {
            Storage.getInstance().writeObject("SITE_MODULE_ENABLED_" + name, enabled);
        }
    }

    public static boolean isModuleEnabled(String name) {
        // A key never written reads as false, so an unknown module is disabled.
        return getProperty("SITE_MODULE_ENABLED_" + name) && getProperty("MODULE_ENABLED_" + name);
    }

    private static boolean getProperty(String name) {
        Boolean res = (Boolean) Storage.getInstance().readObject(name);
        return res == null ? false : res;
    }

    public static boolean isOrderingAvailable() {
        return isModuleEnabled(ORDERING) || isModuleEnabled(FOODORDERING);
    }
}
