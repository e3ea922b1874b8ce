/*
 * A timer task that refreshes the profile card and then reveals it on the main thread.
 * InfoHelper.fill rewrites the card's texts from the current user data, then profileView is shown.
 */
package santa.tracker.core;

import android.view.View;

import com.lorroren.santatracker.ActivityActionView;

import java.util.TimerTask;

/**
 * Fills the naughty-or-nice profile card and shows it at the start of every period.
 * SecondaryNaughtyNiceTask hides it again.
 */
public class NaughtyNiceTask extends TimerTask {
    public ActivityActionView activity;

    public NaughtyNiceTask(ActivityActionView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // run() is on the timer thread; the views are changed on the main thread.
        activity.taskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Filling comes before showing, so the card never appears with old texts; fill
                // also reads the city preference again on every period.
                activity.infoHelper.fill();
                activity.profileView.setVisibility(View.VISIBLE);
            }
        });
    }
}
