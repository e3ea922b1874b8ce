// Stand-in for the Mobile Ads SDK's FullScreenContentCallback: told when a full-screen ad is shown,
// dismissed or fails to show; every method does nothing unless overridden.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
