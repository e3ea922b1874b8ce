/*
 * Reads and writes one boolean in the private SharedPreferences file named Purchase, opened
 * through the application context.
 */
package santa.tracker.app.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one purchased flag: a purchased user has every action unlocked, sees no ads and leaves a
 * screen without one. False until a purchase sets it.
 */
public class PurchasePrefs {

    public static final String PREFS_NAME = "Purchase";
    public static final String KEY = "PURCHASED";

    public SharedPreferences preferences;

    public PurchasePrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPurchased() {
        return preferences.getBoolean(KEY, false);
    }

    public void setPurchased(boolean purchased) {
        // apply writes to disk in the background, but isPurchased sees the new value at once.
        preferences.edit().putBoolean(KEY, purchased).apply();
    }
}
