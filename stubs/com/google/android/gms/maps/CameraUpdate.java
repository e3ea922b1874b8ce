// Stand-in for Google Maps' CameraUpdate: a camera change (new target and/or new zoom) that a
// GoogleMap stand-in applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public LatLng target;   // null: target unchanged
    public Float zoom;      // null: zoom unchanged

    public CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
