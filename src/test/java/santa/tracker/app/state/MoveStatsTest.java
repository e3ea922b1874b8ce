/*
 * Robolectric tests of the Santa schedule in SantaUtils and of MoveStats, which turns the clock
 * and the stored home into distance, percent left, time left, move number and region. The helpers
 * move() and region() recompute the expected move and city from a timestamp. Each check reads the
 * clock just before and just after refresh (t0 and t1), so a tick landing between the two reads is
 * still accepted. MoveStats is a shared instance, and its results must also appear in prefs,
 * MoveState and RegionIndexHelper, which the tests compare against.
 */
package santa.tracker.app.state;

import com.lorroren.santatracker.Host;
import android.content.Context;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.CityDatabase;
import shared.core.util.SantaUtils;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MoveStatsTest {
    Context c = ApplicationProvider.getApplicationContext();
    /**
     * Delivery window bounds in epoch ms; the region checks measure elapsed shares of end - start.
     */
    long start = SantaUtils.getDeliveryStartDate().getTime(), end = SantaUtils.getDeliveryEndDate().getTime();

    @Before
    public void reset() {
        Host.configure();
    }

    void home(double lat) {
        // Longitude is always 3, so only the latitude argument changes the home.
        SantaUtils.putPrefDouble(c, "MY_LATITUDE", lat);
        SantaUtils.putPrefDouble(c, "MY_LONGITUDE", 3);
    }

    static long km(double degrees) {
        // Length of an arc of the given degrees on a 6371 km sphere, rounded: km(82) = round(6371
        // × 1.4312) = 9118.
        return Math.round(6371 * Math.toRadians(degrees));
    }

    /** Departure, arrival, delivery and return fall on their December dates of this year, in order. */
    @Test
    public void timeline() {
        Date[] d = {SantaUtils.getDepartureDate(), SantaUtils.getArrivalDate(), SantaUtils.getDeliveryStartDate(),
                SantaUtils.getDeliveryEndDate(), SantaUtils.getReturnStartDate(), SantaUtils.getReturnEndDate()};
        // Expected day and hour for each date, in the order of d; month 11 in GregorianCalendar is
        // December.
        int[] day = {1, 24, 24, 25, 26, 31}, hour = {0, 0, 18, 6, 0, 0};
        int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
        for (int i = 0; i < 6; i++) {
            assertEquals(new GregorianCalendar(year, 11, day[i], hour[i], 0).getTime(), d[i]);
            // Each date must also be strictly after the one before it.
            assertTrue(i == 0 || d[i - 1].before(d[i]));
        }
    }

    /** refresh() derives time left, flight from the North Pole to the stored home, move and region from the clock. */
    @Test
    public void refreshDerivesFiguresFromClock() {
        MoveStats s = MoveStats.getInstance(c);
        home(0);
        long t0 = System.currentTimeMillis();
        s.refresh();
        long t1 = System.currentTimeMillis();
        // Flight length in seconds from departure to delivery start, which is the base for the
        // percent left.
        long flight = (start - SantaUtils.getDepartureDate().getTime()) / 1000;
        // With home at latitude 0 the expected arc is 82 degrees, the same 82 - lat rule that the
        // resume test uses.
        assertEquals(km(82), s.totalDistance, 0);
        // Percent left must lie between its values at t1 and t0; the 1e-9 margin absorbs
        // floating-point error in the division.
        assertTrue(s.remainingPercent <= (start - t0) / 1000 * 100.0 / flight + 1e-9);
        assertTrue(s.remainingPercent >= (start - t1) / 1000 * 100.0 / flight - 1e-9);
        assertEquals(s.totalDistance * (100 - s.remainingPercent) / 100, s.movedDistance, 1e-6);
        assertEquals(s.totalDistance * s.remainingPercent / 100, s.remainingDistance, 0.5);
        // The location text is the whole-km part of the remaining distance; for example, 4321.7
        // gives "4321 km" because the cast to long truncates.
        assertEquals((long) s.remainingDistance + " km", s.getLocation());
        long h = s.days * 24L + s.hours;
        // Days and hours together must fall between the whole hours left at t1 and at t0, with
        // both clamped to 0 once delivery has started.
        assertTrue(s.hours < 24 && h <= TimeUnit.MILLISECONDS.toHours(Math.max(0, start - t0)) && h >= TimeUnit.MILLISECONDS.toHours(Math.max(0, start - t1)));
        assertTrue(s.moveNumber == move(t0) || s.moveNumber == move(t1));
        assertTrue(s.regionIndex == region(t0) || s.regionIndex == region(t1));
        // The results must be published to prefs, MoveState and RegionIndexHelper, not only kept
        // on s.
        assertEquals(s.moveNumber, SantaUtils.getPrefInt(c, "SANTA_MOVE_NUM"));
        assertEquals(s.moveNumber, MoveState.getInstance().moveCount);
        assertEquals(s.regionIndex, RegionIndexHelper.getIndex(c));
        assertEquals(s.regionIndex, MoveState.getInstance().regionIndex);
    }

    /**
     * Expected move for time t: take t modulo one full cycle of action durations, then find the
     * first action whose running total passes that offset. For example, with durations 10, 20, 30
     * and t % 60 = 25, the totals are 10 and then 30, so the result is index 1. An empty action
     * list makes get(0) throw.
     */
    int move(long t) {
        ActionRepository r = ActionRepository.getInstance(c);
        long sum = 0;
        for (ActionRepository.Action a : r.actions) sum += a.duration;
        int i = 0;
        // The loop body is empty: the loop header itself advances i and adds the next duration
        // while the running total is at or below the offset.
        for (long elapsed = r.actions.get(0).duration; elapsed <= t % sum; elapsed += r.actions.get(++i).duration) ;
        return i;
    }

    /**
     * Expected city index: -1 before start or after end. Otherwise it is the elapsed share of the
     * window times the city count, capped at n - 1 so that t == end gives the last city. For
     * example, with n = 10, halfway through the window gives 5.
     */
    int region(long t) {
        // load() runs first so that count() reflects the loaded cities.
        CityDatabase.getInstance(c).load();
        int n = CityDatabase.getInstance(c).count();
        return t < start || t > end ? -1 : Math.min(n - 1, (int) ((double) (t - start) / (end - start) * n));
    }

    /** With the clock set: -1 outside delivery, else the city reached by the window's elapsed share. */
    @Test
    @Config(instrumentedPackages = "santa.tracker.app.state.MoveStats")
    public void regionIndexFollowsDeliveryWindow() {
        MoveStats s = MoveStats.getInstance(c);
        CityDatabase.getInstance(c).load();
        int n = CityDatabase.getInstance(c).count();
        // Probes the time just outside each edge of the window, at each edge, and at the midpoint;
        // want holds the index expected at each probe, such as n / 2 at the midpoint.
        long[] at = {start - 1, start, (start + end) / 2, end, end + 1};
        int[] want = {-1, 0, n / 2, n - 1, -1};
        for (int i = 0; i < 5; i++) {
            SystemClock.setCurrentTimeMillis(at[i]);
            s.refresh();
            assertEquals(want[i], s.regionIndex);
            assertEquals(want[i], RegionIndexHelper.getIndex(c));
        }
    }

    /** resume() makes LocationTimeout refresh every second on the handler; pause() stops it. */
    @Test
    public void resumeTicksUntilPause() {
        MoveStats s = MoveStats.getInstance(c);
        s.resume();
        // Two passes, at latitude 73 and then 63. Each one-second idle must trigger a refresh, so
        // the distance follows the new home: km(9), then km(19).
        for (int lat = 73; lat > 60; lat -= 10) {
            home(lat);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(km(82 - lat), s.totalDistance, 0);
        }
        s.pause();
        home(0);
        // After pause the home moves to latitude 0, but three more seconds must not refresh
        // anything, so the distance stays at km(19) instead of km(82).
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(km(19), s.totalDistance, 0);
    }
}
