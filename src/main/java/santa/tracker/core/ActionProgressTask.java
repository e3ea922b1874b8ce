/*
 * A TimerTask that only hands work over: run() never touches the player itself but queues the
 * screen's playTask, so playback stays off the timer thread.
 */
package santa.tracker.core;

import com.lorroren.santatracker.ActivityActionView;

import java.util.TimerTask;

/**
 * Runs once per action duration on the action timer and has the screen play the action's sound
 * again. The sound is started on the main thread through playHandler.
 */
public class ActionProgressTask extends TimerTask {
    public ActivityActionView activity;

    public ActionProgressTask(ActivityActionView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each period posts the same Runnable again, and a Handler queues duplicates, so a late
        // main thread can run playTask twice in a row.
        activity.playHandler.post(activity.playTask);
    }
}
