// Stand-in for the Mobile Ads SDK's AdRequest: an ad request; the app sets nothing on it.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
