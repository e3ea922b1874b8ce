// Stand-in for Play services' PlaceDetectionClient: the app only creates it, so it has no members.
package com.google.android.gms.location.places;

public class PlaceDetectionClient {
}
