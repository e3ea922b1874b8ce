/*
 * Robolectric tests for the map screen ActivitySantaTrack and its location popup: markers, paths,
 * camera moves, buttons, the action overlay and the pausing of MoveStats. track builds the screen
 * from an intent made by map and idles the main looper so work posted during setup has run before
 * any assertion. Geo replaces Geocoder for the whole class, so every lookup resolves to one fixed
 * address. grantedMapFollowsTodaysWindow reads the real clock and checks whichever of its three
 * branches matches the current time.
 */
package com.lorroren.santatracker;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.location.*;
import android.os.Looper;
import android.provider.Settings;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.lorroren.santatracker.Popup.DialogLocation;
import com.lorroren.santatracker.Popup.DialogUpgrade;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import santa.tracker.app.data.*;
import santa.tracker.app.state.*;
import shared.core.util.SantaUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SantaTrackTest.Geo.class)
public class SantaTrackTest {
    Application app;

    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double y, double x, int n) {
            Address a = new Address(Locale.UK);
            a.setLocality("Leeds");
            a.setAdminArea("England");
            a.setCountryCode("GB");
            return Arrays.asList(a);
        }
    }

    @Before
    public void reset() {
        Host.configure();
        app = ApplicationProvider.getApplicationContext();
    }

    ActivitySantaTrack track(Intent i) {
        ActivitySantaTrack a = Robolectric.buildActivity(ActivitySantaTrack.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    Intent map(int move) {
        return new Intent(app, ActivitySantaTrack.class).putExtra("action_num", move);
    }

    void grant() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    }

    Marker last(GoogleMap m) {
        // The most recently added marker; throws when the map has none.
        return m.getMarkers().get(m.getMarkers().size() - 1);
    }

    Intent next(Activity a, Class<?> c) {
        // Takes the oldest started activity off the queue and fails unless it is of class c.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    void atRegion(GoogleMap m) {
        // A negative region index expects a marker titled "in North Pole" at latitude 82,
        // longitude 3; otherwise the city's name and coordinates from CityDatabase; the camera
        // must be centred on the same point.
        int r = RegionIndexHelper.getIndex(app);
        CityDatabase c = CityDatabase.getInstance(app);
        LatLng s = r < 0 ? new LatLng(82, 3) : new LatLng(c.getLatitude(r), c.getLongitude(r));
        assertEquals("in " + (r < 0 ? "North Pole" : c.getCityName(r)), last(m).getTitle());
        assertEquals(s, last(m).getPosition());
        assertEquals(s, m.getCameraTarget());
    }

    /** Hub to map: markers for the stored region, the move's overlay. */
    @Test
    public void hubOpensMap() {
        // Stored before the hub opens; the map's overlay then shows action 7's title, description
        // and image from ActionRepository.
        SantaUtils.putPrefInt(app, "SANTA_MOVE_NUM", 7);
        ActivityMain hub = Robolectric.buildActivity(ActivityMain.class).setup().get();
        hub.findViewById(R.id.main_track_btn).performClick();
        ActivitySantaTrack a = track(next(hub, ActivitySantaTrack.class));
        GoogleMap m = a.map;
        // The first marker on the map is always the North Pole at a.northPole.
        Marker pole = m.getMarkers().get(0);
        assertEquals("North Pole", pole.getTitle());
        assertEquals(a.northPole, pole.getPosition());
        atRegion(m);
        ActionRepository r = ActionRepository.getInstance(app);
        assertEquals(r.getTitle(7), "" + a.actionTitleText.getText());
        assertEquals(r.actions.get(7).description, "" + a.actionDescriptionText.getText());
        assertEquals(a.getResources().getIdentifier(r.getImageName(7), "drawable", a.getPackageName()),
                shadowOf(a.actionPhoto.getDrawable()).getCreatedFromResId());
    }

    /** Granted: today's window; in transit Santa flies home each second. */
    @Test
    public void grantedMapFollowsTodaysWindow() {
        grant();
        // Home comes from preferences here, so the path end and the delivery marker are expected
        // at 51.5, -0.1 without any location fix.
        SantaUtils.putPrefDouble(app, "MY_LATITUDE", 51.5);
        SantaUtils.putPrefDouble(app, "MY_LONGITUDE", -0.1);
        SantaUtils.putPrefString(app, "COUNTRY_CODE", "GB");
        ActivitySantaTrack a = track(map(0));
        GoogleMap m = a.map;
        LatLng home = new LatLng(51.5, -0.1);
        long now = System.currentTimeMillis(), dep = SantaUtils.getDepartureDate().getTime(),
                ds = SantaUtils.getDeliveryStartDate().getTime();
        boolean delivery = now >= ds && now <= SantaUtils.getDeliveryEndDate().getTime();
        // In transit means departure reached, not delivering, and less than one day (86400000 ms)
        // past arrival.
        if (!delivery && now >= dep && now < SantaUtils.getArrivalDate().getTime() + 86400000L) {
            // left is the share of the departure-to-delivery-start span still to go: halfway gives
            // 0.5, so the expected latitude is 82 - 0.5 * 30.5 = 66.75.
            double left = (double) (ds - now) / (ds - dep);
            Marker s = a.santaMarker;
            assertEquals(82 - (1 - left) * 30.5, s.getPosition().latitude, 0.01);
            // The title is the rounded North Pole to home distance in km scaled by left, shown in
            // miles at 0.621371 per km: 3000 km and left 0.5 give 1500 km, about 932.06 mi, within
            // 0.2.
            double km = Math.round(Math.round(a.calculateDistance(a.northPole, home)) * left);
            assertEquals(km * 0.621371, Double.parseDouble(s.getTitle().replace(" mi", "")), 0.2);
            // The first polyline is the gray flown path from the North Pole to Santa, the second
            // the red path still ahead from Santa to home.
            List<Polyline> p = new ArrayList<>(m.getPolylines());
            assertEquals(Arrays.asList(a.northPole, s.getPosition()), p.get(0).getPoints());
            assertEquals(Color.GRAY, p.get(0).getColor());
            assertEquals(Arrays.asList(s.getPosition(), home), p.get(1).getPoints());
            assertEquals(Color.RED, p.get(1).getColor());
            // A second later there are still exactly two polylines, and the earlier gray one has
            // been replaced.
            Host.pass(1000);
            assertEquals(2, m.getPolylines().size());
            assertFalse(m.getPolylines().contains(p.get(0)));
        } else if (delivery) {
            assertEquals("Delivering gifts...", last(m).getTitle());
            assertEquals(home, last(m).getPosition());
        } else {
            atRegion(m);
        }
    }

    /** Home, granted: no last location marks and stores nothing; else marker at it, city stored. */
    @Test
    public void homeMarksLastLocation() {
        grant();
        ActivitySantaTrack a = track(map(0));
        // With permission but no last known fix, home adds no marker and leaves city_name empty.
        int markers = a.map.getMarkers().size();
        a.homeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(markers, a.map.getMarkers().size());
        assertEquals("", SantaUtils.getPrefString(app, "city_name"));
        Location l = new Location("gps");
        l.setLatitude(53.8);
        l.setLongitude(-1.55);
        // Once a gps fix exists, home adds a marker titled homeTitle there, centres on it and
        // stores city and country from Geo.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
        a.homeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LatLng h = new LatLng(53.8, -1.55);
        assertEquals(h, last(a.map).getPosition());
        assertEquals(a.homeTitle, last(a.map).getTitle());
        assertEquals(h, a.map.getCameraTarget());
        assertEquals("Leeds, England", SantaUtils.getPrefString(app, "city_name"));
        assertEquals("GB", SantaUtils.getPrefString(app, "COUNTRY_CODE"));
    }

    /** Zoom at focus, map type, Santa, Home without permission, back. */
    @Test
    public void mapButtons() {
        ActivitySantaTrack a = track(map(0));
        GoogleMap m = a.map;
        CameraUpdate away = CameraUpdateFactory.newLatLng(new LatLng(0, 0));
        // Without permission the screen starts DialogLocation on open; clearing it lets next see
        // only what the home button starts.
        shadowOf(a).clearNextStartedActivities();
        a.arcticButton.performClick();
        m.moveCamera(away);
        // Although the camera was moved away after arctic, zoom in returns to the North Pole at
        // zoom 13, so zooming keeps the last chosen focus; zoom out sets 3.5.
        a.zoomInButton.performClick();
        assertEquals(a.northPole, m.getCameraTarget());
        assertEquals(13f, m.getZoom(), 0);
        a.zoomOutButton.performClick();
        assertEquals(3.5f, m.getZoom(), 0);
        // Each tap toggles between GoogleMap.MAP_TYPE_HYBRID (4) and MAP_TYPE_NORMAL (1), swapping
        // the on and off backgrounds.
        for (int type : new int[]{4, 1}) {
            a.satelliteButton.performClick();
            assertEquals(type, m.getMapType());
            assertEquals(type == 4 ? R.drawable.btn_map_satellite_on : R.drawable.btn_map_satellite_off,
                    shadowOf(a.satelliteButton.getBackground()).getCreatedFromResId());
        }
        m.moveCamera(away);
        a.santaButton.performClick();
        assertEquals(a.santaLatLng, m.getCameraTarget());
        a.homeButton.performClick();
        next(a, DialogLocation.class);
        a.backButton.performClick();
        assertTrue(a.isFinishing());
    }

    /** Overlay tap and play_action_view open the action view. */
    @Test
    public void overlayOpensActionView() {
        ActivitySantaTrack a = track(map(5));
        a.touchArea.performClick();
        assertEquals(5, next(a, ActivityActionView.class).getIntExtra("action_num", -1));
        // With play_action_view and no permission two launches follow in order: DialogLocation
        // first, then the action view for move 6.
        a = track(map(6).putExtra("play_action_view", true));
        next(a, DialogLocation.class);
        assertEquals(6, next(a, ActivityActionView.class).getIntExtra("action_num", -1));
    }

    /** Santa's animation ticks on after the map is paused and resumed. */
    @Test
    public void animationGoesOnAfterPause() {
        var c = Robolectric.buildActivity(ActivitySantaTrack.class, map(0)).setup();
        ActivitySantaTrack a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        a.santaPath = a.map.addPolyline(new PolylineOptions());
        a.homePath = a.map.addPolyline(new PolylineOptions());
        // animateSanta gets fresh polylines in santaPath and homePath, a marker at the North Pole
        // and a duration of 1e9 ms, so the animation cannot end during the test.
        a.animateSanta(a.map.addMarker(new MarkerOptions().position(a.northPole)), a.northPole, new LatLng(51.5, -0.1), 1000000000L);
        c.pause().resume();
        int ticks = a.followTick;
        Host.pass(2000);
        // At least two ticks in 2000 ms after pause and resume show the animation kept running.
        assertTrue(a.followTick >= ticks + 2);
    }

    /** Each screen that checks pauses MoveStats when the app is left (another app, or the screen itself, on top of its task), not for another screen of the app; resuming ticks again. */
    @Test
    public void leavingAppPausesMoveStats() {
        ActivityController<?> c = Robolectric.buildActivity(ActivitySantaTrack.class, map(0)).setup();
        MoveStats s = MoveStats.instance;
        // With no running tasks reported, pausing posts locationTimeout on MoveStats' handler;
        // after resume a callback is still found posted.
        c.pause();
        assertTrue(s.handler.hasCallbacks(s.locationTimeout));
        c.resume();
        for (Class<? extends Activity> k : Arrays.asList(ActivitySantaTrack.class, ActivityAboutMe.class, ActivityActionView.class,
                ActivityCountdown.class, ActivityMoreApps.class, ActivitySantaAction.class, DialogLocation.class, DialogUpgrade.class)) {
            if (k != ActivitySantaTrack.class) {
                c = Robolectric.buildActivity(k).setup();
            }
            // For each screen three tops are tried: ActivityMain, another screen of the app, must
            // not post the timeout, while a foreign component x/y and the screen itself must; the
            // failure message names the top.
            for (ComponentName top : new ComponentName[]{new ComponentName(app, ActivityMain.class), new ComponentName("x", "y"), new ComponentName(app, k)}) {
                ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
                t.topActivity = top;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(t));
                c.pause();
                assertEquals(top.toString(), top.getClassName().equals(ActivityMain.class.getName()), s.handler.hasCallbacks(s.locationTimeout));
                c.resume();
                assertTrue(s.handler.hasCallbacks(s.locationTimeout));
            }
        }
    }

    /** DialogLocation: GIF; settings opens app details; buttons and outside tap close. */
    @Test
    public void locationDialog() {
        // The intent comes from a map opened without permission and is reused for three fresh
        // dialogs, one per closing control.
        Intent open = next(track(map(0)), DialogLocation.class);
        for (int id : new int[]{R.id.location_go_setting, R.id.location_popup_close, R.id.permission_popup_background}) {
            DialogLocation d = Robolectric.buildActivity(DialogLocation.class, open).setup().get();
            // The GIF drawable may be set after setup, so the test waits for it before checking.
            Host.waitFor(() -> d.gifImage.getDrawable() != null);
            assertNotNull(d.gifImage.getDrawable());
            d.findViewById(id).performClick();
            assertTrue(d.isFinishing());
            if (id == R.id.location_go_setting) {
                Intent i = shadowOf(d).getNextStartedActivity();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
                assertEquals("package:com.lorroren.santatracker", i.getDataString());
            }
            // Only the settings control starts an activity; this null check shows no control
            // starts anything more.
            assertNull(shadowOf(d).getNextStartedActivity());
        }
    }
}
