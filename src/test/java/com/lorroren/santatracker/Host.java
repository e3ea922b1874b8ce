/*
 * Shared test plumbing. configure clears static singletons and FileProvider's cache and stubs
 * MediaPlayer media. pass and waitFor advance the paused main looper in small steps with short
 * real sleeps, and savePicture renders a window to a PNG. Tests call configure before building any
 * activity. pass suits fixed timelines, and waitFor suits work whose timing depends on other
 * threads.
 */
package com.lorroren.santatracker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.ActivityDbHelper;
import santa.tracker.app.data.CityDatabase;
import santa.tracker.app.state.MoveState;
import santa.tracker.app.state.MoveStats;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of Robolectric that Android gives for free: a fresh process for each test (the
 * app's singletons and FileProvider's path cache are statics that outlive Robolectric's fresh
 * Application), media info for MediaPlayer, time passing on the main looper while background
 * loads (Glide) finish, and a picture of a screen.
 */
public class Host {

    public static void configure() {
        // Nulling each singleton field makes the next getInstance build against the current
        // Application instead of the previous test's.
        MoveStats.instance = null;
        MoveState.instance = null;
        ActionRepository.instance = null;
        CityDatabase.instance = null;
        ActivityDbHelper.instance = null;
        // Reflection reaches FileProvider's private static path cache; clearing it makes
        // getUriForFile read the paths again for this test's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Every data source reports a 200 ms duration and a 0 ms preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Lets the given time pass on the main looper in 100 ms steps, giving background work room. */
    public static void pass(long millis) {
        // Steps are whole 100 ms slices, so pass(250) idles 300 ms and pass(0) does nothing.
        for (long step = 0; step < millis; step += 100) {
            try {
                // Two ms of real sleep per step gives other threads a chance to post results
                // between steps.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // The interrupt status is restored rather than swallowed, so the caller can still
                // see it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Lets the main looper run in 10 ms steps until the condition holds or about 10 s of real time
     * have passed, so Glide's decoding threads finish however busy the machine is.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in real time, not looper time; on timeout the method just
        // returns, and the caller's next assertion decides.
        long end = System.nanoTime() + 10_000_000_000L;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once without moving the clock.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Draws the activity's window into a PNG (real pixels under GraphicsMode NATIVE). */
    public static void savePicture(Activity activity, String path) throws IOException {
        View view = activity.getWindow().getDecorView();
        // Uses the laid-out size; a zero width or height makes createBitmap throw, so the window
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
