/*
 * Shows the outlets as tappable markers on a Google map, centred on the device's last known
 * location, as a menu entry that appears only when the multiple-outlets module is enabled. Before
 * each show, beforeShow wires the back button and then rebuilds the map content: the map is
 * created once and reused, detached, zoomed, re-attached, cleared and filled with one marker per
 * stored Outlet. The map is detached on exit and when a marker is tapped, and onResume re-attaches
 * it. A tap stores the chosen outlet in currentPopupOutlet and opens the OutletDetails form.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.googlemaps.MapContainer;
import com.codename1.io.Log;
import com.codename1.location.Location;
import com.codename1.maps.Coord;
import com.codename1.ui.Display;
import com.codename1.ui.EncodedImage;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;
import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.layouts.BorderLayout;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.managers.ModuleManager;

import java.util.List;

import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.uimanager.FormController;
import org.cynodex.uimanager.MenuEntry;

import userclasses.StateMachine;

public class NearMeController extends FormController implements MenuEntry {
    

    /**
     * Static, so it is built once and shared by every instance; the same image is used for each
     * outlet marker.
     */
    static EncodedImage markerImage=null;
    MapContainer map;
    
    @Override
    public void beforeShow() {
        Log.p("Near me before show");
        setupButtonAction();
        populateMap();
    }

    @Override
    public void postShow() {
        Log.p("Near me post show");
    }

    @Override
    public void exit() {
        Log.p("Near me exit");
        hideMap();
    }

    @Override
    public void onResume() {
        showMap();
    }

    @Override
    public boolean showStandardMenu() {
        return false;
    }

    @Override
    public boolean allowBack() {
        return true;
    }

    @Override
    public Character getMaterialIcon() {
        return null;
    }

    @Override
    public void action(ActionEvent evt) {
        sm.showForm("NearMe",null);
    }

    @Override
    public String getMenuLabel() {
        return "Near Me"; 
    }

    @Override
    public boolean showInMenu(Form f) {
        return ModuleManager.isModuleEnabled(ModuleManager.MULTIPLE_OUTLETS);
    }
    private void setupButtonAction() {
        sm.findBackButton(f).addActionListener(e->{
            // Back navigation is routed through StateMachine.runOnEDT rather than called directly
            // inside the listener.
            StateMachine.runOnEDT(()->{sm.back();});
        });
    }
    
    private void populateMap() {
        Log.p("populating map");
        if (map==null){
            map = new MapContainer("YOUR_GOOGLE_MAPS_API_KEY");
        }
        // The reused map is detached before setup, and showMap re-attaches it after the zoom.
        hideMap();
        
        if(markerImage==null){
            // The marker is 5 millimetres square, converted to pixels for the device's screen
            // density.
            int size = Display.getInstance().convertToPixels(5, true);
            Font fnt = FontImage.getMaterialDesignFont();
            FontImage image = FontImage.createFixed(String.valueOf(FontImage.MATERIAL_MY_LOCATION), fnt, 0 ,size, size);
            markerImage = EncodedImage.createFromImage(image, false);
        }
        
        Location location = Display.getInstance().getLocationManager().getLastKnownLocation();
        // With no last known fix the map keeps its current view; otherwise it centres on the
        // device at zoom 16.
        if(location!=null) {
            map.zoom(new Coord(location.getLatitude(), location.getLongitude()), 16);
        }
        
        showMap();
        
        populateOutlets();
        
    }
    
    public void showMap(){
        // The getParent checks in showMap and hideMap mean repeated calls neither add the map
        // twice nor remove a map that is already detached.
        if(map.getParent()==null){
            f.add(BorderLayout.CENTER, map);
        }
    }
    public void hideMap(){
        if (map.getParent()!=null){map.remove();}
    }
    
    private void populateOutlets() {
        // Layers are cleared first because populateMap runs again before every show and would
        // otherwise stack duplicate markers.
        map.clearMapLayers();
        List<Outlet> outlets = new DataManager(Outlet.class).get();
        for(Outlet o:outlets){
            addOutletToMap(o);
        }
    }

    private void addOutletToMap(Outlet o) {
        Coord c = o.getCoord();
        // Each listener captures its own outlet, so a tap reports the outlet under that marker.
        map.addMarker(markerImage, c, "outletpin", null,e->outletSelected(o));
    }

    private void outletSelected(Outlet o) {
        Log.p("Outlet selected");
        // The map is detached before leaving this form, and onResume re-attaches it.
        hideMap();
        sm.currentPopupOutlet = o;
        StateMachine.runOnEDT(()->{
            sm.showForm("OutletDetails", null);
        });
    }
    
}
