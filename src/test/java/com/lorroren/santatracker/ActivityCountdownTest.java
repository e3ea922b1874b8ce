/*
 * Robolectric tests of the countdown screen: the status line derived from Santa's timeline, the
 * ticking day/hour/minute/second fields, the bottom animation, the cached photo, sharing the card
 * as a JPEG, and the back-button ad flow. Expected values are computed from SantaUtils dates
 * against the real clock, so assertions branch on which window today falls in. reset pauses the
 * Choreographer, so animation frames advance only with the looper clock that Host moves.
 */
package com.lorroren.santatracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import androidx.core.content.FileProvider;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.*;
import java.util.*;

import santa.tracker.app.data.*;
import santa.tracker.app.state.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static shared.core.util.SantaUtils.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCountdownTest {

    @Before
    public void reset() {
        Host.configure();
        // With the Choreographer paused, animation frames run only as the main-looper clock moves,
        // keeping the animation timeline below tied to Host.pass.
        ShadowChoreographer.setPaused(true);
    }

    private static ActivityController<ActivityCountdown> open() {
        return Robolectric.buildActivity(ActivityCountdown.class).setup();
    }

    /**
     * The range is inclusive at both ends: a date equal to start or end counts as inside.
     */
    private static boolean in(Date d, Date start, Date end) {
        return !d.before(start) && !d.after(end);
    }

    private static String text(ActivityCountdown a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Turns the four text fields into total seconds; for example, 1 d 2 h 3 m 4 s gives
     * ((1*24+2)*60+3)*60+4 = 93784. parseLong throws if a field is not a plain integer.
     */
    private static long left(ActivityCountdown a) {
        return ((Long.parseLong(text(a, R.id.countdown_txt_day)) * 24 + Long.parseLong(text(a, R.id.countdown_txt_hour))) * 60
                + Long.parseLong(text(a, R.id.countdown_txt_minutes))) * 60 + Long.parseLong(text(a, R.id.countdown_txt_seconds));
    }

    /** From the hub the status is today's, without and with location. */
    @Test
    public void fromHubShowsTodaysStatus() {
        // Runs twice, first without and then with fine location. The second pass uses the same
        // application, so the grant holds for that hub and screen.
        for (boolean granted : new boolean[]{false, true}) {
            if (granted) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            ActivityMain hub = Robolectric.buildActivity(ActivityMain.class).setup().get();
            hub.findViewById(R.id.main_countdown_btn).performClick();
            // The screen is built from the intent the hub actually sent, so whatever the hub puts
            // on it reaches the screen.
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(ActivityCountdown.class.getName(), next.getComponent().getClassName());
            ActivityCountdown a = Robolectric.buildActivity(ActivityCountdown.class, next).setup().get();
            Date now = new Date();
            // Midnight today in the default zone, the same zone the SantaUtils dates use.
            Date day = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
            String want = "at the " + a.getString(R.string.north_pole) + ".";
            // Order matters: the delivery window comes first. Otherwise, a day from departure to
            // arrival counts, unless now lies between delivery end and return start. Example: Dec
            // 24 at 10:00 is before the 18:00 delivery start, and that day's midnight equals the
            // arrival date, so the on-the-way text is expected.
            if (in(now, getDeliveryStartDate(), getDeliveryEndDate())) {
                // With location granted, the line is a fixed phrase; without it, the city comes
                // from the region index and the city database.
                want = granted ? "Delivering gifts..." : "in " + CityDatabase.getInstance(a).getCityName(RegionIndexHelper.getIndex(a)) + ".";
            } else if (!in(now, getDeliveryEndDate(), getReturnStartDate()) && in(day, getDepartureDate(), getArrivalDate())) {
                want = granted ? MoveStats.getInstance(a).getLocation() + " from my house." : a.getString(R.string.on_his_way_to);
            }
            assertEquals(want, text(a, R.id.countdown_img_txt_02));
        }
    }

    /** The numbers show the time to delivery start, tick and stop with the screen. */
    @Test
    public void countsDownUntilTheScreenCloses() throws Exception {
        ActivityController<ActivityCountdown> c = open();
        ActivityCountdown a = c.get();
        long first = left(a);
        // The countdown reads the real clock, so a real 1.1 s sleep lets a second truly pass;
        // Host.pass then runs the tick.
        Thread.sleep(1100);
        Host.pass(1000);
        long then = left(a);
        // A 1 s tolerance allows for the tick landing on either side of a second boundary; once
        // delivery start has passed, the expected value clamps to 0.
        assertEquals(Math.max(0, (getDeliveryStartDate().getTime() - System.currentTimeMillis()) / 1000), then, 1);
        // A countdown that has reached zero must stay at zero; otherwise the later reading must be
        // smaller.
        assertTrue(first == 0 ? then == 0 : then < first);
        c.pause().stop().destroy();
        Host.pass(2000);
        // Two seconds after destroy, no tick is queued, so the ticking stops with the screen.
        assertFalse(a.startHandler.hasCallbacks(a.startRunnable));
    }

    /** The bottom shows a GIF or the looping Santa sequence. */
    @Test
    public void bottomShowsAGifOrTheSantaSequence() {
        boolean gif = false, santa = false;
        // The screen is opened up to 40 times until both kinds of bottom have been seen, since any
        // single launch shows only one.
        for (int i = 0; i < 40 && !(gif && santa); i++) {
            ActivityCountdown a = open().get();
            ImageView bottom = a.findViewById(R.id.animation_layout_bottom);
            ImageView s = a.findViewById(R.id.santa_animation_img);
            if (bottom.getVisibility() == View.VISIBLE) {
                Host.waitFor(() -> bottom.getDrawable() != null);
                assertTrue(bottom.getDrawable() instanceof GifDrawable);
                gif = true;
            } else if (!santa) {
                santa = true;
                AnimationDrawable frames = (AnimationDrawable) s.getBackground();
                assertTrue(frames.isRunning());
                // Timeline: the frames stop at 5 s with Santa at targetX and run again by 8 s. By
                // 14 s Santa is 200 px past the right edge and the present is hidden. By 22 s
                // Santa has wrapped to a negative x.
                Host.pass(5000);
                assertFalse(frames.isRunning());
                assertEquals(a.targetX, s.getTranslationX(), 1);
                Host.pass(3000);
                assertTrue(frames.isRunning());
                Host.pass(6000);
                assertEquals(a.screenSize.x + 200, s.getTranslationX(), 1);
                assertEquals(View.GONE, a.findViewById(R.id.present_img).getVisibility());
                Host.pass(8000);
                assertTrue(s.getTranslationX() < 0);
            }
        }
        assertTrue(gif && santa);
    }

    /** A cached myImg.jpg becomes the photo. */
    @Test
    public void photoComesFromTheCache() throws Exception {
        ActivityController<ActivityCountdown> c = open();
        ActivityCountdown a = c.get();
        // The file is written after the screen exists, and pause then resume makes the screen load
        // the photo again.
        try (FileOutputStream out = new FileOutputStream(new File(a.getCacheDir(), "myImg.jpg"))) {
            Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        c.pause().resume();
        assertEquals(7, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.countdown_photo)).getDrawable()).getBitmap().getWidth());
    }

    /** Share saves the card as a JPEG, scans it and offers its content URI. */
    @Test
    public void shareWritesAJpegAndOpensTheChooser() throws Exception {
        ActivityCountdown a = open().get();
        // Lets layout and startup posts run, so the card has a real size to draw.
        Host.pass(100);
        a.findViewById(R.id.countdown_share_btn).performClick();
        // Takes the first entry of Pictures/ShareImage, so the directory is expected to hold only
        // the file this click wrote.
        File f = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ShareImage").listFiles()[0];
        byte[] jpeg = Files.readAllBytes(f.toPath());
        // FF D8 FF is the JPEG start-of-image marker followed by the next marker's lead byte,
        // which shows the bytes are JPEG and not PNG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, Arrays.copyOf(jpeg, 3));
        // The decoded height equals the share layout's height, so only that layout is drawn, not
        // the whole window.
        assertEquals(a.findViewById(R.id.share_linear_layout).getHeight(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getAbsolutePath()));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream must be a content URI from FileProvider for the saved file, matching what
        // getUriForFile gives for that authority.
        assertEquals(FileProvider.getUriForFile(a, "com.lorroren.santatracker.provider", f), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Offline the ad fails to load: the screen stays open until back's overlay times out. */
    @Test
    public void failedAdLoadClosesOnlyFromTheOverlay() {
        // With no active network, the ad load fails.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityCountdown a = open().get();
        Host.pass(100);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.countdown_back_btn).performClick();
        // 3100 ms passes the overlay's 3 s timeout, so the screen finishes without an ad.
        Host.pass(3100);
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
    }

    /** A purchased user leaves at once. */
    @Test
    public void backLeavesAtOnceWhenPurchased() {
        // The flag is stored before the screen opens.
        new PurchasePrefs(RuntimeEnvironment.getApplication()).setPurchased(true);
        ActivityCountdown a = open().get();
        a.findViewById(R.id.countdown_back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    /** Else back blocks touches for 3 s, then the ad's dismissal closes the screen. */
    @Test
    public void backShowsTheOverlayThenTheAd() {
        ActivityCountdown a = open().get();
        a.findViewById(R.id.countdown_back_btn).performClick();
        View overlay = a.findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Host.pass(100);
        int[] at = new int[2];
        // The touch lands 5 px inside the share button's top-left corner; if nothing starts, the
        // overlay swallowed both down and up.
        a.findViewById(R.id.countdown_share_btn).getLocationInWindow(at);
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.dispatchTouchEvent(MotionEvent.obtain(0, act, act, at[0] + 5, at[1] + 5, 0));
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        // 100 ms plus 2800 ms stays inside 3 s; the next 200 ms crosses it, which hides the
        // overlay and finishes the screen.
        Host.pass(2800);
        assertFalse(a.isFinishing());
        Host.pass(200);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(a.isFinishing());
    }
}
