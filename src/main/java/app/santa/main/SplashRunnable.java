/*
 * Bound to the splash activity given at construction; running it leaves the splash for the hub.
 */
package app.santa.main;

import android.content.Intent;

import com.lorroren.santatracker.ActivityMain;
import com.lorroren.santatracker.ActivitySplash;

/**
 * The end of the splash: opens the hub and finishes the splash.
 */
public class SplashRunnable implements Runnable {

    public ActivitySplash activity;

    public SplashRunnable(ActivitySplash activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, ActivityMain.class));
        // Finishing after starting the hub drops the splash from the back stack, so Back from the
        // hub does not return to it.
        activity.finish();
    }
}
