/*
 * When the full-screen ad is dismissed, hands the countdown screen given at construction to
 * ActivityCountdown.closeLoadingAndFinish, which does the closing. The callback keeps no other
 * state.
 */
package app.santa.core;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.lorroren.santatracker.ActivityCountdown;

/**
 * When the interstitial is dismissed, the loading overlay is closed and the countdown screen
 * finishes.
 */
public class AdDismissCallback extends FullScreenContentCallback {
    public ActivityCountdown activity;

    public AdDismissCallback(ActivityCountdown activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        ActivityCountdown.closeLoadingAndFinish(activity);
    }
}
