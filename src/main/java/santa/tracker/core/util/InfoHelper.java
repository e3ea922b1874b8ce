/*
 * Copies the user fields held on ActivityActionView, plus the stored city preference, into the
 * profile card's four text views. fill can run many times, and each call overwrites all four
 * texts.
 */
package santa.tracker.core.util;

import android.app.Activity;

import com.lorroren.santatracker.ActivityActionView;

import shared.core.util.SantaUtils;

/**
 * Fills the naughty-or-nice profile card of the action screen from the user's profile. The
 * address is the stored city, or "???" when none is stored.
 */
public class InfoHelper {
    public ActivityActionView activity;

    public InfoHelper(Activity activity) {
        // The cast throws ClassCastException for any Activity other than ActivityActionView, so a
        // wrong host fails here rather than later inside fill.
        this.activity = (ActivityActionView) activity;
    }

    public void fill() {
        activity.nameText.setText(activity.userName);
        activity.ageText.setText(activity.userAge);
        activity.genderText.setText(activity.userGender);

        String city = SantaUtils.getPrefString(activity.getApplicationContext(), "city_name");
        // getPrefString returns "" for a missing key, so an unset city and a stored empty city
        // both show the placeholder.
        if (city.equals("")) {
            activity.addressText.setText("???");
        } else {
            activity.addressText.setText(city);
        }
    }
}
