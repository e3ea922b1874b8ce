/*
 * An ad callback that passes the dismissal to the static ActivityActionView.hideLoadingAndFinish,
 * which hides the overlay and ends the screen.
 */
package santa.tracker.core;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.lorroren.santatracker.ActivityActionView;

/**
 * When the interstitial is dismissed, the loading overlay is hidden and the action screen
 * finishes.
 */
public class InterstitialContentCallback extends FullScreenContentCallback {
    public ActivityActionView activity;

    public InterstitialContentCallback(ActivityActionView activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Only dismissal is overridden, so in this class no other ad event hides the overlay or
        // finishes the screen.
        ActivityActionView.hideLoadingAndFinish(activity);
    }
}
