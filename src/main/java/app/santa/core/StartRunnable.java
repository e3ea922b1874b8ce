/*
 * Countdown tick for ActivityCountdown. One run fills the screen's four count views from
 * SantaUtils' delivery start, and each run queues the next, so the screen needs to post it only
 * once.
 */
package app.santa.core;

import com.lorroren.santatracker.ActivityCountdown;

import shared.core.util.SantaUtils;

/**
 * Shows the days, hours, minutes and seconds left until Santa's delivery starts, and runs again
 * one second later on the screen's startHandler for as long as the screen is alive.
 */
public class StartRunnable implements Runnable {
    public ActivityCountdown activity;

    public StartRunnable(ActivityCountdown activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long millisLeft = SantaUtils.getDeliveryStartDate().getTime() - System.currentTimeMillis();
        // Once delivery has started the countdown stays at 0.
        if (millisLeft < 0) {
            millisLeft = 0;
        }
        // Works in whole seconds. For example, 90061 s gives 1 day, 1 hour, 1 minute and 1 second
        // below, each unit being the remainder after the larger one.
        long secondsLeft = millisLeft / 1000;

        activity.dayCountText.setText(String.valueOf(secondsLeft / (24 * 60 * 60)));
        activity.hourCountText.setText(String.valueOf(secondsLeft / (60 * 60) % 24));
        activity.minuteCountText.setText(String.valueOf(secondsLeft / 60 % 60));
        activity.secondCountText.setText(String.valueOf(secondsLeft % 60));

        // The ticking stops with the screen.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.startHandler.postDelayed(this, 1000);
        }
    }
}
