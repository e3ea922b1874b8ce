// Stand-in for Play services' Places API entry point: hands out the (empty) places client stand-ins.
package com.google.android.gms.location.places;

import android.app.Activity;

public final class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Activity activity, PlacesOptions options) {
        return new GeoDataClient();
    }

    public static PlaceDetectionClient getPlaceDetectionClient(Activity activity, PlacesOptions options) {
        return new PlaceDetectionClient();
    }
}
