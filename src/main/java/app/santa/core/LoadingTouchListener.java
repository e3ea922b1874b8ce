/*
 * A touch listener with no state of its own that swallows every touch it receives.
 */
package app.santa.core;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the loading overlay. It consumes every touch, so nothing under the overlay can be
 * pressed while it shows.
 */
public class LoadingTouchListener implements View.OnTouchListener {
    public Activity activity;

    public LoadingTouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the touch as handled, so the event is not passed on to views
        // beneath the overlay.
        return true;
    }
}
