// Stand-in for Google Maps' Polyline: a line kept by a GoogleMap stand-in (points, width, colour).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    public GoogleMap map;
    public List<LatLng> points;
    public float width;
    public int color;

    /**
     * Real Polylines come only from GoogleMap.addPolyline; this stub has a public constructor.
     */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public void remove() {
        map.polylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
