/*
 * Moves from the timer thread to taskHandler and sets mailGenderText to VISIBLE. It only ever
 * shows the line, so hiding it depends entirely on the paired hide task.
 */
package santa.tracker.core;

import android.view.View;

import com.lorroren.santatracker.ActivityActionView;

import java.util.TimerTask;

/**
 * Shows the e-mail line at the start of every period. SecondaryEmailTask hides it again.
 */
public class EmailTask extends TimerTask {
    public ActivityActionView activity;

    public EmailTask(ActivityActionView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // run() is on the timer thread; the view is changed on the main thread.
        activity.taskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setting VISIBLE on a line that is already visible changes nothing, so repeated
                // periods need no state check.
                activity.mailGenderText.setVisibility(View.VISIBLE);
            }
        });
    }
}
