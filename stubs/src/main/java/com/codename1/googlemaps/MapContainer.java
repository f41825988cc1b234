/*
 * Stand-in for the Google Maps cn1lib's MapContainer (com.codename1.googlemaps), which no registry
 * serves and whose maps need Google's servers: a plain panel that places each marker by its
 * coordinates within the area the markers span, fetching no tiles. zoom is accepted and ignored.
 */
package com.codename1.googlemaps;

import com.codename1.maps.Coord;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.EncodedImage;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.LayeredLayout;

import java.util.ArrayList;
import java.util.List;

public class MapContainer extends Container {
    private final List<Button> markers = new ArrayList<>();
    private final List<Coord> coords = new ArrayList<>();

    public MapContainer(String apiKey) {
        super(new LayeredLayout());
        setUIID("MapContainer");
    }

    /**
     * Does nothing in this stub, unlike the Google Maps cn1lib, where it moves the map to coord at
     * that zoom level.
     */
    public void zoom(Coord coord, int zoom) {
    }

    public void clearMapLayers() {
        removeAll();
        markers.clear();
        coords.clear();
    }

    public void addMarker(EncodedImage icon, Coord location, String text, String longText, ActionListener onClick) {
        Button marker = new Button(icon);
        marker.setUIID("MapMarker");
        marker.setName(text);
        if (onClick != null) {
            marker.addActionListener(onClick);
        }
        markers.add(marker);
        coords.add(location);
        add(marker);
        placeMarkers();
    }

    /**
     * Puts each marker at its place in the bounding box of the markers, leaving a tenth of the
     * panel free at each side.
     */
    private void placeMarkers() {
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (Coord c : coords) {
            minLat = Math.min(minLat, c.getLatitude());
            maxLat = Math.max(maxLat, c.getLatitude());
            minLng = Math.min(minLng, c.getLongitude());
            maxLng = Math.max(maxLng, c.getLongitude());
        }
        LayeredLayout layout = (LayeredLayout) getLayout();
        for (int i = 0; i < markers.size(); i++) {
            Coord c = coords.get(i);
            int top = 10 + (int) (80 * (maxLat == minLat ? 0.5 : (maxLat - c.getLatitude()) / (maxLat - minLat)));
            int left = 10 + (int) (80 * (maxLng == minLng ? 0.5 : (c.getLongitude() - minLng) / (maxLng - minLng)));
            layout.setInsets(markers.get(i), top + "% auto auto " + left + "%");
        }
        revalidateLater();
    }
}
