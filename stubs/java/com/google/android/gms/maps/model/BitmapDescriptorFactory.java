package com.google.android.gms.maps.model;

/** Stand-in for Play services' BitmapDescriptorFactory (not served). */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
