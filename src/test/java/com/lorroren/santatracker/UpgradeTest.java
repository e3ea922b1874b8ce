/*
 * Robolectric tests of the upgrade popup reached from the action list. They cover how it opens and
 * closes, and what an upgrade click or a purchase result does to the Activities table and the
 * purchased flag. open() reaches the popup through the real click path. opened() counts unlocked
 * rows in the database, and purchased() reads PurchasePrefs, so the assertions check stored state
 * and not only the dialog's fields. Every test expects one opened row as its starting state.
 */
package com.lorroren.santatracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import com.lorroren.santatracker.Popup.DialogUpgrade;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import santa.tracker.app.data.*;
import santa.tracker.app.state.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        Host.configure();
    }

    static DialogUpgrade open() {
        ActivitySantaAction list = Robolectric.buildActivity(ActivitySantaAction.class).setup().get();
        // Page 1 holds a locked action, so its play button must start DialogUpgrade instead of the
        // action; the next assertion checks this.
        list.viewPager.setCurrentItem(1);
        list.playButton.performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(DialogUpgrade.class.getName(), i.getComponent().getClassName());
        // Builds the popup from the captured intent, so it gets exactly the extras the list sent.
        return Robolectric.buildActivity(DialogUpgrade.class, i).setup().get();
    }

    int opened() {
        // Counts rows with opened=1; try-with-resources closes the cursor even if the query or
        // getCount throws.
        try (Cursor c = ActivityDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT activity FROM Activities WHERE opened=?", new String[]{"1"})) {
            return c.getCount();
        }
    }

    boolean purchased() {
        return new PurchasePrefs(app).isPurchased();
    }

    static String purchase(String id) {
        // Minimal purchase JSON that carries only productId; for example, purchase("x") gives
        // {"productId":"x"}.
        return "{\"productId\":\"" + id + "\"}";
    }

    /** A locked action's play button opens the popup; upgrade with nothing owned unlocks nothing and stays open. */
    @Test
    public void unpaidUpgradeLeavesLocked() {
        DialogUpgrade u = open();
        u.upgradeButton.performClick();
        // 1 is the starting count, so an upgrade click with nothing owned must leave it unchanged.
        assertEquals(1, opened());
        assertFalse(purchased());
        assertFalse(u.isFinishing());
    }

    /** Close and a tap outside close the popup. */
    @Test
    public void closeAndTapOutside() {
        DialogUpgrade u = open();
        u.closeButton.performClick();
        assertTrue(u.isFinishing());
        // Opens a fresh popup because the first one is already finishing.
        u = open();
        u.backgroundLayout.performClick();
        assertTrue(u.isFinishing());
    }

    /** With the item made owned by the test, upgrade unlocks every action, sets the purchased flag and closes. */
    @Test
    public void ownedItemUnlocksAll() {
        DialogUpgrade u = open();
        // Records the product as owned through billingProcessor.e.i with a fixed signature, so the
        // following upgrade click finds it.
        u.billingProcessor.e.i(u.productId, purchase(u.productId), "signature");
        u.upgradeButton.performClick();
        // Every row must now be opened, matching the popup's activityCount.
        assertEquals(u.activityCount, opened());
        assertTrue(purchased());
        assertTrue(u.isFinishing());
    }

    /** A purchase result with a bad or missing signature unlocks nothing. */
    @Test
    public void unverifiedPurchaseUnlocksNothing() {
        DialogUpgrade u = open();
        // A wrong signature and a null signature both go through the same purchase result, and
        // neither may record anything.
        for (String signature : new String[]{"bad", null}) {
            u.onActivityResult(32459, Activity.RESULT_OK, new Intent()
                    .putExtra("INAPP_PURCHASE_DATA", purchase(u.productId))
                    .putExtra("INAPP_DATA_SIGNATURE", signature));
        }
        assertEquals(1, opened());
        // One combined check: the flag is not set, billingProcessor.i does not report the product,
        // and the popup is still open.
        assertFalse(purchased() || u.billingProcessor.i(u.productId) || u.isFinishing());
    }
}
