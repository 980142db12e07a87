package com.google.android.gms.common.api;

import android.content.Context;

/** Stand-in for Play services' GoogleApiClient (not served): built, never connected. */
public class GoogleApiClient {

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
