/*
 * Robolectric tests of the app's start path: the launcher splash, the hub's buttons, the alarm set
 * for Santa's departure, and the notification that alarm leads to. Each test reads what the code
 * under test left behind through Robolectric shadows, such as started intents, scheduled alarms
 * and posted notifications. Time moves forward only through Host.pass, so the splash test depends
 * on its waits adding up to the splash's 2.5 s and 6.8 s delays. Host.configure() runs before
 * every test.
 */
package com.lorroren.santatracker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import shared.core.util.SantaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class StartTest {

    /**
     * Set in setUp; every system service, pref and string below is read through this context.
     */
    Application app;

    @Before
    public void setUp() {
        Host.configure();
        app = ApplicationProvider.getApplicationContext();
    }

    /** The launcher is the splash: the intro plays after 2.5 s and the hub opens 6.8 s later; a splash left before plays and opens nothing. */
    @Test
    public void splashPlaysIntroThenOpensHub() {
        // Asks the package manager for the launcher intent, so the test checks which class the
        // manifest launches and not only that the class exists.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        // Takes one splash through its whole lifecycle before any delay expires, so its delayed
        // steps are still pending when it is destroyed.
        ActivitySplash left = Robolectric.buildActivity(ActivitySplash.class, launch).setup().pause().stop().destroy().get();
        // 9400 is more than 2500 + 6800 = 9300, so both delayed steps would have run by now unless
        // destroying the splash cancelled them.
        Host.pass(9400);
        // A null player means the left splash never started the intro.
        assertNull(left.mediaPlayer);
        assertNull(shadowOf(left).getNextStartedActivity());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        // 2600 is just past the 2.5 s intro delay, so the intro must be playing while the hub has
        // not opened yet.
        Host.pass(2600);
        assertTrue(splash.mediaPlayer.isPlaying());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The total is now 2600 + 6800 = 9400, which is 100 past the 2.5 + 6.8 s point where the
        // hub must open.
        Host.pass(6800);
        assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Each hub button opens its screen, and each screen opens; the map gets Santa's current move. */
    @Test
    public void hubButtonsOpenEveryScreen() {
        // The stored move 4 must reach the map screen as its action_num extra. The other screens
        // get no such extra, so getIntExtra falls back to -1 for them.
        SantaUtils.putPrefInt(app, "SANTA_MOVE_NUM", 4);
        ActivityMain hub = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i, and index 0 is the track map.
        int[] buttons = {R.id.main_track_btn, R.id.main_countdown_btn, R.id.main_action_btn, R.id.main_about_me_btn, R.id.main_more_apps_btn};
        Class<?>[] screens = {ActivitySantaTrack.class, ActivityCountdown.class, ActivitySantaAction.class, ActivityAboutMe.class, ActivityMoreApps.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            hub.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i == 0 ? 4 : -1, intent.getIntExtra("action_num", -1));
            // Starts the screen with the exact intent the hub sent, then lets 500 ms pass so that
            // an early finish() would show up.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            Host.pass(500);
            assertTrue(!screen.isFinishing());
        }
    }

    /** The hub schedules the notification for Santa's next departure. */
    @Test
    public void hubSchedulesNotificationAtDeparture() {
        // Setup alone is enough: the alarm must already be scheduled once the hub has been
        // created.
        Robolectric.buildActivity(ActivityMain.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar departure = Calendar.getInstance();
        departure.setTime(SantaUtils.getDepartureDate());
        // The expected time moves a past departure to next year. For example, on Dec 5 this year's
        // Dec 1 departure has passed, so the alarm must fire on Dec 1 of the following year.
        if (departure.getTimeInMillis() <= System.currentTimeMillis()) {
            departure.add(Calendar.YEAR, 1);
        }
        assertEquals(departure.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent must target the publisher, which the next test then drives
        // directly.
        assertEquals(MyNotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** A broadcast posts the app-name / push-message notification that opens the splash. */
    @Test
    public void publisherPostsNotificationOpeningSplash() {
        // Calls onReceive directly with a plain intent, so no broadcast or alarm is needed.
        new MyNotificationPublisher().onReceive(app, new Intent(app, MyNotificationPublisher.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the publisher's own NOTIFICATION_ID; any other id would
        // give null and fail when the extras are read.
        Notification notification = shadowOf(manager).getNotification(MyNotificationPublisher.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.push_message), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ActivitySplash.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
