/*
 * Each time the task runs, it asks secondaryHandler to hide profileView after hideDelay. The delay
 * is fixed once, in the constructor, from the current action's duration.
 */
package santa.tracker.core;

import android.view.View;

import com.lorroren.santatracker.ActivityActionView;

import java.util.TimerTask;

/**
 * Hides the profile card that NaughtyNiceTask showed, three quarters into each period (the
 * action's duration).
 */
public class SecondaryNaughtyNiceTask extends TimerTask {
    public ActivityActionView activity;
    /**
     * Integer arithmetic with the multiply done first; for example, an 8000 ms action gives 8000 *
     * 3 / 4 = 6000 ms.
     */
    public int hideDelay;

    public SecondaryNaughtyNiceTask(ActivityActionView activity) {
        this.activity = activity;
        // Read here, on the main thread, where the task is made.
        hideDelay = activity.getActionDuration(activity.actionIndex) * 3 / 4;
    }

    @Override
    public void run() {
        // hideDelay was captured at construction, so a later change of actionIndex does not affect
        // a task that is already built.
        activity.secondaryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.profileView.setVisibility(View.GONE);
            }
        }, hideDelay);
    }
}
