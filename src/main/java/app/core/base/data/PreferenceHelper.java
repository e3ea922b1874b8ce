/*
 * Holds the SharedPreferences that SantaUtils.getPrefs returns for the given context, fetched once
 * in the constructor.
 */
package app.core.base.data;

import android.content.Context;
import android.content.SharedPreferences;

import shared.core.util.SantaUtils;

/**
 * Gives access to the app's preferences file.
 */
public class PreferenceHelper {
    public SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = SantaUtils.getPrefs(context);
    }
}
