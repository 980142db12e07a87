package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Play services' Polyline (not served): the points of a line on the map. */
public final class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
