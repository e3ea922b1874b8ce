/*
 * Reads the stored region index from SantaUtils' preferences and returns -1 when nothing has been
 * stored under KEY yet.
 */
package santa.tracker.app.state;

import android.content.Context;

import shared.core.util.SantaUtils;

/**
 * The region index MoveStats stored last: a CityDatabase index, or -1 for the North Pole.
 */
public class RegionIndexHelper {

    public static final String KEY = "REGION_INDEX";

    public static int getIndex(Context context) {
        return SantaUtils.getPrefs(context).getInt(KEY, -1);
    }
}
