// Stand-in for Play services' PlacesOptions: the app passes null, so it has no members.
package com.google.android.gms.location.places;

public final class PlacesOptions {
}
