/*
 * Each time the task runs, it asks secondaryHandler to set mailGenderText to GONE hideDelay ms
 * later, instead of hiding the line at once.
 */
package santa.tracker.core;

import android.view.View;

import com.lorroren.santatracker.ActivityActionView;

import java.util.TimerTask;

/**
 * Hides the e-mail line that EmailTask showed, hideDelay ms into each 6100 ms period.
 */
public class SecondaryEmailTask extends TimerTask {
    public ActivityActionView activity;
    /**
     * The field is public and read on every run, so a change made before a run applies to that
     * run's hide.
     */
    public int hideDelay = 4000;

    public SecondaryEmailTask(ActivityActionView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The delay counts from the moment this task runs, so the task's own start offset plus
        // hideDelay decides when the line disappears.
        activity.secondaryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.mailGenderText.setVisibility(View.GONE);
            }
        }, hideDelay);
    }
}
