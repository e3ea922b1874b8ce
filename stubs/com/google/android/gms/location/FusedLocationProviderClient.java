// Stand-in for Play services' FusedLocationProviderClient (a device, not rebuilt): the last known
// location comes from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    public Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The LocationManager's last known fix of the first provider that has one (GPS, network,
     * passive); the task's result is null when none has one. Throws SecurityException without
     * location permission, as LocationManager does.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        Location location = null;
        for (String provider : providers) {
            location = manager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }
        return Tasks.forResult(location);
    }
}
