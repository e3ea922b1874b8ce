/*
 * A single smoke test that reads the launcher activity from the merged manifest instead of naming
 * it. It runs the paused clock through the splash stages, saving a picture at each stage, until
 * the splash starts the hub, and then saves the hub.
 */
package com.lorroren.santatracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: the manifest's launcher activity, its delays run out into
 * the hub, and pictures of both in target/. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.configure();
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails at once if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        ImageView picture = splash.findViewById(R.id.splash_view);
        // After 1 s the splash image is polled for, since its decode finishes off the main thread.
        Host.pass(1000);
        Host.waitFor(() -> picture.getDrawable() != null);
        Host.savePicture(splash, "target/start-splash.png");
        Host.pass(3000);
        Host.waitFor(() -> picture.getDrawable() != null);
        Host.savePicture(splash, "target/start-intro.png");
        // Six more seconds bring the total to 10 s, which must cover all of the splash's delays
        // before it starts the hub.
        Host.pass(6000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The hub is built from the intent the splash actually sent, so any extras reach it.
        Activity hub = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Half a second lets the hub's first posts run before it is drawn.
        Host.pass(500);
        Host.savePicture(hub, "target/start-hub.png");
        System.out.println("Started " + launcher.getSimpleName() + " -> " + hub.getClass().getSimpleName()
                + "; pictures in target/start-*.png");
    }
}
