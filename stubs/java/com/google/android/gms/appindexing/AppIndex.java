package com.google.android.gms.appindexing;

/** Stand-in for Play services' App Indexing (not served): only the API token that a GoogleApiClient is built with. */
public final class AppIndex {
    public static final Object API = new Object();
}
