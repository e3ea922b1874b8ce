/*
 * Robolectric tests of the action screen. Each test builds a fresh ActivityActionView with an
 * action_num extra and moves the paused main-looper clock through Host. The tests cover the
 * delayed sound start, the timer-driven tasks (sound replay, e-mail line, profile card), the
 * close-tap ad cadence, offline ad failure, and how pause and back treat the MediaPlayer. The
 * timer tasks run on a real java.util.Timer, so some waits use real sleeps rather than looper time
 * alone.
 */
package com.lorroren.santatracker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.*;

import santa.tracker.app.data.PurchasePrefs;
import shared.core.util.SantaUtils;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class ActionViewTest {

    Application app;
    /**
     * The controller of the most recently built screen, kept so a test can pause and resume it
     * after start returns.
     */
    ActivityController<ActivityActionView> c;

    @Before
    public void setUp() {
        // This must come before any activity is built, so that singletons and FileProvider's cache
        // from the previous test are cleared.
        Host.configure();
        // closeTapCount is static and outlives each screen and each test; the ad-cadence test
        // counts its taps from zero.
        ActivityActionView.closeTapCount = 0;
        app = ApplicationProvider.getApplicationContext();
    }

    /**
     * Focus is delivered explicitly through windowFocusChanged(true), so the screen's focus-time
     * work runs in every test.
     */
    ActivityActionView play(int i) {
        c = Robolectric.buildActivity(ActivityActionView.class, new Intent(app, ActivityActionView.class).putExtra("action_num", i))
                .setup().windowFocusChanged(true);
        return c.get();
    }

    /**
     * Looks up a drawable name at runtime, so assertions compare against the same id the view's
     * drawable was created from; an unknown name gives 0.
     */
    int res(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    /**
     * Joins the card's four texts with single spaces, for example "Ann 7 girl Oslo".
     */
    String card(ActivityActionView a) {
        return a.nameText.getText() + " " + a.ageText.getText() + " " + a.genderText.getText() + " " + a.addressText.getText();
    }

    /**
     * Runs queued main-thread tasks until the delayed start has created mediaPlayer. It then
     * sleeps 500 ms of real time, so the real Timer thread can post its first runs.
     */
    ActivityActionView start(int i) throws InterruptedException {
        ActivityActionView a = play(i);
        while (a.mediaPlayer == null) {
            // runOneTask moves the paused clock forward to each queued task, so the 2 s start
            // delay elapses without waiting in real time.
            shadowOf(getMainLooper()).runOneTask();
        }
        Thread.sleep(500);
        return a;
    }

    /** The picture, then after 2 s the sound and the background; the GIF length is logged on focus. */
    @Test
    public void startPlaysSoundAndBackgroundAfterTwoSeconds() {
        ActivityActionView a = play(0);
        assertEquals(res("action_01"), shadowOf(a.mainImageView.getDrawable()).getCreatedFromResId());
        // At 1900 ms the player must not exist yet; the next 100 ms crosses the 2000 ms mark.
        Host.pass(1900);
        assertNull(a.mediaPlayer);
        Host.pass(100);
        assertTrue(a.mediaPlayer.isPlaying());
        // The background decodes off the main thread, so the test polls for it instead of passing
        // a fixed time.
        Host.waitFor(() -> a.mainImageView.getDrawable() != null);
        Drawable bg = a.mainImageView.getDrawable();
        // Checks that the background is portrait: its drawable is taller than it is wide.
        assertTrue(bg.getIntrinsicHeight() > bg.getIntrinsicWidth());
        assertTrue(ShadowLog.getLogsForTag(a.logTag).toString().contains("Gif Length : 1000"));
    }

    /** Every action but the first replays its sound through playHandler. */
    @Test
    public void otherActionsReplaySound() throws Exception {
        ActivityActionView a = start(0);
        assertFalse(a.playHandler.hasCallbacks(a.playTask));
        a = start(1);
        assertTrue(a.playHandler.hasCallbacks(a.playTask));
    }

    /** "Sending Emails to Kids" shows the e-mail line, hidden 4 s later. */
    @Test
    public void emailLineShowsThenHides() throws Exception {
        // Index 17 selects the e-mail action; idle flushes the show that the timer thread posted
        // to the main looper.
        ActivityActionView a = start(17);
        shadowOf(getMainLooper()).idle();
        assertEquals(VISIBLE, a.mailGenderText.getVisibility());
        assertEquals(GONE, a.profileView.getVisibility());
        // 4000 ms matches SecondaryEmailTask's default hideDelay.
        Host.pass(4000);
        assertEquals(GONE, a.mailGenderText.getVisibility());
    }

    /** "Checking Naughty or Nice" shows the card, filled or "You"/"???", and hides it at 3/4 of the action. */
    @Test
    public void profileCardShowsThenHides() throws Exception {
        ActivityActionView a = start(18);
        shadowOf(getMainLooper()).idle();
        assertEquals(VISIBLE, a.profileView.getVisibility());
        // The "???" address comes from InfoHelper's empty-city branch, because no city is stored
        // yet.
        assertEquals("You ??? ??? ???", card(a));
        assertEquals(res("img_actionview_photo_default"), shadowOf(a.photoView.getDrawable()).getCreatedFromResId());
        // The card must still show at 13400 ms and be gone by 13600 ms, which brackets the hide
        // point set by SecondaryNaughtyNiceTask.
        Host.pass(13400);
        assertEquals(VISIBLE, a.profileView.getVisibility());
        Host.pass(200);
        assertEquals(GONE, a.profileView.getVisibility());

        // The user record is JSON under USER_MAP_KEY in a separate "MyVariables" file, while the
        // city uses SantaUtils' file. commit writes synchronously, so the next screen sees the
        // record.
        app.getSharedPreferences("MyVariables", 0).edit().putString("USER_MAP_KEY", "{\"name\":\"Ann\",\"age\":\"7\",\"gender\":\"girl\"}").commit();
        SantaUtils.putPrefString(app, "city_name", "Oslo");
        // The photo is read from cacheDir/myImg.jpg; PNG bytes under a .jpg name still decode, and
        // width 7 identifies this exact bitmap.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "myImg.jpg"))) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A fresh screen is built so that it starts with the stored user data and photo.
        a = start(18);
        shadowOf(getMainLooper()).idle();
        assertEquals("Ann 7 girl Oslo", card(a));
        assertEquals(7, ((BitmapDrawable) a.photoView.getDrawable()).getBitmap().getWidth());
    }

    /** Unpaid: every third close shows the overlay, the ad after 3 s, closing on its dismissal; else it closes at once. */
    @Test
    public void closeShowsAdEveryThirdTapUnlessPurchased() {
        ActivityActionView a = null;
        // Each pass builds a new screen, but closeTapCount carries over, so taps 1 and 2 finish at
        // once and tap 3 takes the ad path.
        for (int i = 1; i <= 3; i++) {
            a = play(0);
            Host.pass(100);
            a.closeButton.performClick();
            assertEquals(i < 3, a.isFinishing());
        }
        assertEquals(VISIBLE, a.loadingView.getVisibility());
        // 2900 ms plus 200 ms brackets the 3 s overlay: the screen is still open just before the
        // mark and finishing just after it.
        Host.pass(2900);
        assertFalse(a.isFinishing());
        Host.pass(200);
        assertTrue(a.isFinishing());
        assertEquals(GONE, a.loadingView.getVisibility());

        new PurchasePrefs(app).setPurchased(true);
        // With the purchase flag set, all three taps finish at once, including the third, which
        // would otherwise show the overlay.
        for (int i = 1; i <= 3; i++) {
            a = play(0);
            a.closeButton.performClick();
            assertTrue(a.isFinishing());
        }
    }

    /** Offline the ad fails to load: the screen stays open until the third close's overlay times out. */
    @Test
    public void failedAdLoadClosesOnlyFromTheOverlay() {
        // With no active network, the ad load fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Starting at 2 makes the first click below the third tap.
        ActivityActionView.closeTapCount = 2;
        ActivityActionView a = play(0);
        Host.pass(100);
        assertFalse(a.isFinishing());
        a.closeButton.performClick();
        // 3100 ms passes the overlay's 3 s timeout, so the screen finishes from the timeout even
        // though no ad ever loaded.
        Host.pass(3100);
        assertTrue(a.isFinishing());
        assertEquals(GONE, a.loadingView.getVisibility());
    }

    /** Back stops the sound and leaves. */
    @Test
    public void backStopsSoundAndLeaves() throws Exception {
        ActivityActionView a = start(0);
        // The shadow is taken first so the player's state can be read after back has handled it.
        ShadowMediaPlayer sound = shadowOf(a.mediaPlayer);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // END is MediaPlayer's state after release(), so back releases the player rather than only
        // stopping it.
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    /** Pausing mutes the sound, resuming unmutes it. */
    @Test
    public void pauseMutesResumeUnmutes() throws Exception {
        ShadowMediaPlayer sound = shadowOf(start(0).mediaPlayer);
        // Pause must zero the volume, and resume must restore full volume; one channel is checked
        // each time.
        c.pause();
        assertEquals(0f, sound.getLeftVolume(), 0);
        c.resume();
        assertEquals(1f, sound.getRightVolume(), 0);
    }
}
