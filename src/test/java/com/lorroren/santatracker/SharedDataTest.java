/*
 * Robolectric tests that the action data used by ActivityActionView and the Activities table
 * written by ActionRepository agree with each other and with the app's resources, and that
 * purchase state starts false. ShadowMovie is installed so GIF decoding in the screen yields a
 * usable movie.
 */
package com.lorroren.santatracker;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.ActivityDbHelper;
import santa.tracker.app.data.PurchasePrefs;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class SharedDataTest {

    @Before
    public void reset() {
    }

    /** The action screen gets 30 actions, one per sound, the two matched titles at their sounds, every drawable. */
    @Test
    public void actionDataMatchesScreen() {
        // Called here rather than in reset, so freshInstallState runs without it.
        Host.configure();
        ActivityActionView a = Robolectric.buildActivity(ActivityActionView.class).setup().get();
        assertEquals(30, a.soundIds.length);
        assertEquals(30, a.actionCount);
        // Indices are zero-based: the 18th and 19th actions must pair these sounds with these
        // titles.
        assertEquals(R.raw.mail, a.soundIds[17]);
        assertEquals("Sending Emails to Kids", a.actionTitles[17]);
        assertEquals(R.raw.good_or_bad, a.soundIds[18]);
        assertEquals("Checking Naughty or Nice", a.actionTitles[18]);
        for (int i = 0; i < 30; i++) {
            String alt = ActionRepository.getInstance(a).actions.get(i).altImageName;
            // getIdentifier returns 0 for an unknown name, so this proves every altImageName names
            // a real drawable.
            assertNotEquals(0, a.getResources().getIdentifier(alt, "drawable", a.getPackageName()));
            assertNotEquals(0, a.actionImageIds[i]);
            assertNotEquals(0, a.actionBackgroundIds[i]);
            assertTrue(a.getActionDuration(i) > 0);
        }
    }

    /** A fresh install: one Activities row per title in order, only the first opened; unpaid until set. */
    @Test
    public void freshInstallState() {
        Context c = ApplicationProvider.getApplicationContext();
        ActionRepository r = ActionRepository.getInstance(c);
        // load fills the Activities table; rows are read in insertion order by rowid, so position
        // i must hold title i.
        r.load();
        Cursor q = ActivityDbHelper.getInstance(c).getReadableDatabase()
                .rawQuery("SELECT activity, opened FROM Activities ORDER BY rowid", null);
        assertEquals(30, q.getCount());
        while (q.moveToNext()) {
            assertEquals(r.getTitle(q.getPosition()), q.getString(0));
            // opened is stored as the text "1" or "0", and only the first row has "1".
            assertEquals(q.isFirst() ? "1" : "0", q.getString(1));
        }
        assertFalse(new PurchasePrefs(c).isPurchased());
        // A separate PurchasePrefs instance reads back the flag, so it persists beyond the object
        // that wrote it.
        new PurchasePrefs(c).setPurchased(true);
        assertTrue(new PurchasePrefs(c).isPurchased());
    }
}
