package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult (not served). */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
