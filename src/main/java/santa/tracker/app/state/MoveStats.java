/*
 * A singleton that recomputes everything in refresh: the countdown to delivery start, the flight
 * progress from the North Pole to the stored home, the current action from the repeating action
 * durations, and the city reached during delivery. Each refresh also stores the move number and
 * region index in preferences and copies them into MoveState for other screens. resume starts a
 * one-second tick through LocationTimeout on the main looper, and pause stops it. The constructor
 * refreshes once, so the figures exist before the first resume.
 */
package santa.tracker.app.state;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.santa.main.data.LocationTimeout;
import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.CityDatabase;
import shared.core.util.SantaUtils;

/**
 * Santa's figures for this user, worked out from the clock and the stored home
 * (MY_LATITUDE / MY_LONGITUDE): the time left until delivery starts, the flight figures, Santa's
 * current move and his region index. One per app.
 */
public class MoveStats {

    public static final double NORTH_POLE_LATITUDE = 82.0;
    public static final double NORTH_POLE_LONGITUDE = 3.0;

    public static MoveStats instance;

    public Context context;
    public Handler handler;
    public Runnable locationTimeout;
    public Location location;

    public int days, hours;
    public String dayLabel, hourLabel;
    public double remainingPercent, totalDistance, movedDistance, remainingDistance;
    public int moveNumber;
    public int regionIndex = -1;

    public static synchronized MoveStats getInstance(Context context) {
        if (instance == null) {
            instance = new MoveStats(context.getApplicationContext());
        }
        return instance;
    }

    public MoveStats(Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        long now = System.currentTimeMillis();
        Date deliveryStart = SantaUtils.getDeliveryStartDate();
        Date deliveryEnd = SantaUtils.getDeliveryEndDate();

        // Clamped at 0, so once delivery starts, days and hours read 0. For example, 1 day 5 h 30
        // min left gives days 1 and hours 29 % 24 = 5, with the labels "day" and "hours".
        long left = Math.max(0, deliveryStart.getTime() - now);
        days = (int) TimeUnit.MILLISECONDS.toDays(left);
        hours = (int) (TimeUnit.MILLISECONDS.toHours(left) % 24);
        dayLabel = days == 1 ? "day" : "days";
        hourLabel = hours == 1 ? "hour" : "hours";

        // The flight from the North Pole to the stored home, as ActivitySantaTrack flies it: the
        // share of the departure-to-delivery-start time still ahead is the share of the way left.
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(deliveryStart.getTime() - SantaUtils.getDepartureDate().getTime());
        long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(deliveryStart.getTime() - now);
        // For example, 100000 s from departure to delivery start with 25000 s left gives 25. With
        // a 4000 km total, 3000 km are flown and 1000 km remain.
        remainingPercent = (double) remainingSeconds / totalSeconds * 100;
        totalDistance = Math.round(calculateDistance(NORTH_POLE_LATITUDE, NORTH_POLE_LONGITUDE,
                SantaUtils.getPrefDouble(context, "MY_LATITUDE"), SantaUtils.getPrefDouble(context, "MY_LONGITUDE")));
        movedDistance = (100 - remainingPercent) * totalDistance / 100;
        remainingDistance = Math.round(totalDistance - movedDistance);

        // The actions follow one another by their durations, around the clock.
        ActionRepository actions = ActionRepository.getInstance(context);
        // Loads the actions on first use; count stays 0 only if the file has no valid line.
        if (actions.count == 0) {
            actions.load();
        }
        long cycle = 0;
        for (int i = 0; i < actions.count; i++) {
            cycle += actions.actions.get(i).duration;
        }
        moveNumber = 0;
        if (cycle > 0) {
            // With positive durations, position < cycle, so the loop ends before moveNumber passes
            // the last action. For example, durations of 2000, 3000 and 5000 ms give a cycle of
            // 10000; a position of 4500 is past the first action's 2000, which leaves 2500 < 3000,
            // so moveNumber is 1.
            long position = now % cycle;
            while (position >= actions.actions.get(moveNumber).duration) {
                position -= actions.actions.get(moveNumber).duration;
                moveNumber++;
            }
        }

        // During delivery Santa has reached the city of the share of the delivery window elapsed;
        // at any other time he is at the North Pole.
        regionIndex = -1;
        if (now >= deliveryStart.getTime() && now <= deliveryEnd.getTime()) {
            CityDatabase cities = CityDatabase.getInstance(context);
            if (cities.count() == 0) {
                cities.load();
            }
            double share = (double) (now - deliveryStart.getTime()) / (deliveryEnd.getTime() - deliveryStart.getTime());
            // For example, halfway through the window with 40 cities gives index 20. At the very
            // end the share is 1, giving 40, which the min clamps to 39. With no cities the min
            // yields -1, the North Pole value.
            regionIndex = Math.min(cities.count() - 1, (int) (share * cities.count()));
        }

        // Written on every refresh, so the stored values follow the tick.
        SantaUtils.putPrefInt(context, "SANTA_MOVE_NUM", moveNumber);
        SantaUtils.putPrefInt(context, RegionIndexHelper.KEY, regionIndex);
        MoveState.getInstance().moveCount = moveNumber;
        MoveState.getInstance().regionIndex = regionIndex;
    }

    /** The remaining flight distance, e.g. "1234 km". */
    public String getLocation() {
        return Math.round(remainingDistance) + " km";
    }

    /** Stops the ticking and keeps the figures. */
    public void pause() {
        if (handler != null && locationTimeout != null) {
            // The handler and runnable are kept, so resume can reuse them.
            handler.removeCallbacks(locationTimeout);
        }
        SantaUtils.putPrefInt(context, "SANTA_MOVE_NUM", moveNumber);
        SantaUtils.putPrefInt(context, RegionIndexHelper.KEY, regionIndex);
    }

    /** Refreshes the figures and ticks again. */
    public void resume() {
        refresh();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (locationTimeout == null) {
            locationTimeout = new LocationTimeout(this);
        }
        // Removing before posting keeps two resumes in a row from starting two ticks.
        handler.removeCallbacks(locationTimeout);
        handler.postDelayed(locationTimeout, LocationTimeout.PERIOD);
    }

    /** Haversine distance in km, as ActivitySantaTrack.calculateDistance. */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 6371 is the Earth's mean radius in km.
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
