/*
 * Static helpers over one private SharedPreferences file, plus date builders for a fixed December
 * timeline. Each getter gives its own default ("", 0, 0.0), so a missing key never yields null.
 * Each putter writes with apply, which updates memory at once and persists to disk later. The
 * dates are rebuilt from the current clock on every call, so the timeline always belongs to the
 * year it is when the call is made.
 */
package shared.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Santa's timeline for the current year and the helpers for the app's one preferences file.
 * Departure Dec 1 00:00, arrival Dec 24 00:00, delivery Dec 24 18:00 to Dec 25 06:00, return
 * Dec 26 00:00 to Dec 31 00:00, in the default time zone.
 */
public class SantaUtils {

    public static final String PREFS_NAME = "SantaTracker";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putPrefString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putPrefInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static double getPrefDouble(Context context, String key) {
        // SharedPreferences has no double type, so a double is kept as its raw 64-bit pattern in a
        // long slot. The 0.0 default goes through the same conversion, so a missing key reads back
        // as 0.0.
        return Double.longBitsToDouble(getPrefs(context).getLong(key, Double.doubleToLongBits(0.0)));
    }

    public static void putPrefDouble(Context context, String key, double value) {
        // This pairs only with getPrefDouble: reading the same key with a plain getLong gives the
        // bit pattern, not the number.
        getPrefs(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static void putPrefLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /** The given day and hour (0-23) of December of the current year. */
    public static Date december(int day, int hour) {
        // Starting from the current instant keeps this year; every other field is overwritten
        // below.
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over; for example, day 32
        // gives 1 January of the next year.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, day, hour, 0, 0);
        // Calendar.set leaves milliseconds from the current instant in place, so they are cleared
        // here; otherwise two calls in the same second could return different Dates.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getDepartureDate() {
        return december(1, 0);
    }

    public static Date getArrivalDate() {
        return december(24, 0);
    }

    public static Date getDeliveryStartDate() {
        return december(24, 18);
    }

    public static Date getDeliveryEndDate() {
        return december(25, 6);
    }

    public static Date getReturnStartDate() {
        return december(26, 0);
    }

    public static Date getReturnEndDate() {
        return december(31, 0);
    }
}
