/*
 * Robolectric tests for ActivitySantaAction, the 30-page list of actions reached from the hub,
 * checking pager pages, tab dots and bottom thumbnails against the opened or locked state and the
 * purchase flag. open goes through the hub click so the list gets the intent the hub builds, gives
 * it window focus and calls Host.pass(300) before returning. assertPage jumps to one page and
 * compares its fragment and thumbnail with the drawable that res derives for that index.
 */
package com.lorroren.santatracker;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.lorroren.santatracker.Popup.DialogUnlockAnimation;
import com.lorroren.santatracker.Popup.DialogUpgrade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.santa.main.ActionFragment;
import santa.tracker.app.data.ActivityDbHelper;
import santa.tracker.app.data.PurchasePrefs;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SantaActionTest {

    Application app;

    @Before
    public void setUp() {
        Host.configure();
        app = ApplicationProvider.getApplicationContext();
    }

    ActivitySantaAction open() {
        ActivityMain hub = Robolectric.buildActivity(ActivityMain.class).setup().get();
        hub.findViewById(R.id.main_action_btn).performClick();
        ActivitySantaAction s = Robolectric.buildActivity(ActivitySantaAction.class, shadowOf(hub).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        Host.pass(300);
        return s;
    }

    int res(int i, boolean locked) {
        // Builds the name from the zero-based index: i = 4 locked gives action_05_locked, i = 0
        // opened gives action_01; getIdentifier returns 0 when no such drawable exists.
        return app.getResources().getIdentifier(String.format("action_%02d", i + 1) + (locked ? "_locked" : ""), "drawable", app.getPackageName());
    }

    void assertPage(ActivitySantaAction s, int i, boolean locked) {
        // false jumps without smooth scrolling; the fragment is then read from the adapter's list
        // at the same index.
        s.viewPager.setCurrentItem(i, false);
        Host.pass(100);
        ActionFragment f = (ActionFragment) s.pagerAdapter.fragments.get(i);
        assertEquals(s.titles.get(i), "" + f.titleText.getText());
        assertEquals(res(i, locked), shadowOf(f.actionImage.getDrawable()).getCreatedFromResId());
        assertEquals(locked ? VISIBLE : GONE, f.lockImage.getVisibility());
        assertEquals(res(i, locked), s.bottomAdapter.items.get(i).imageRes);
    }

    View thumb(ActivitySantaAction s, int i, int id) {
        // Needs the thumbnail row laid out; an unbound position makes
        // findViewHolderForAdapterPosition return null and this call throw.
        return s.bottomScrollView.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    int check(ActivitySantaAction s, int i) {
        return thumb(s, i, R.id.santa_action_check).getVisibility();
    }

    /** The hub opens 30 pages, dots and thumbnails, the first opened, the rest locked, each lookup's cursor closed; a thumbnail tap selects its page. */
    @Test
    public void listShowsFirstOpenedRestLocked() {
        ActivitySantaAction s = open();
        // The cursor used to read the opened flags must already be closed when setup ends.
        assertTrue(s.cursor.isClosed());
        assertEquals(30, s.pagerAdapter.getCount());
        assertEquals(30, s.tabLayout.getTabCount());
        assertEquals(30, s.bottomAdapter.getItemCount());
        // The check mark starts on the first thumbnail and moves to whichever one is tapped.
        assertEquals(VISIBLE, check(s, 0));
        thumb(s, 2, R.id.santa_action_bottom_img).performClick();
        Host.pass(100);
        assertEquals(2, s.viewPager.getCurrentItem());
        assertEquals(VISIBLE, check(s, 2));
        assertEquals(GONE, check(s, 0));
        // On a fresh install only page 0 is opened, so every other page must show its _locked
        // image and lock icon.
        for (int i = 0; i < 30; i++) {
            assertPage(s, i, i > 0);
        }
    }

    /** Play on the opened first action opens the player on it; on a locked one the upgrade popup. */
    @Test
    public void playOpensPlayerOrUpgrade() {
        ActivitySantaAction s = open();
        s.playButton.performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        ActivityActionView player = Robolectric.buildActivity(ActivityActionView.class, play).setup().get();
        assertEquals(res(0, false), shadowOf(player.mainImageView.getDrawable()).getCreatedFromResId());
        // Page 4 is locked, so the same play button starts DialogUpgrade instead of the player.
        s.viewPager.setCurrentItem(4);
        s.playButton.performClick();
        assertEquals(DialogUpgrade.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** Info opens the unlock popup, which closes; back closes the list. */
    @Test
    public void infoOpensUnlockPopupAndBackCloses() {
        ActivitySantaAction s = open();
        s.infoButton.performClick();
        Intent info = shadowOf(s).getNextStartedActivity();
        assertEquals(DialogUnlockAnimation.class.getName(), info.getComponent().getClassName());
        DialogUnlockAnimation popup = Robolectric.buildActivity(DialogUnlockAnimation.class, info).setup().get();
        popup.findViewById(R.id.unlock_popup_close).performClick();
        assertTrue(popup.isFinishing());
        s.backButton.performClick();
        assertTrue(s.isFinishing());
    }

    /** Purchased: all shown and stored opened, info hidden, play on any opens the player. */
    @Test
    public void purchasedOpensAll() {
        // Set before the list opens; the list then shows every page opened and writes all 30
        // Activities rows with opened '1'.
        new PurchasePrefs(app).setPurchased(true);
        ActivitySantaAction s = open();
        assertEquals(GONE, s.infoButton.getVisibility());
        assertEquals(30, DatabaseUtils.longForQuery(ActivityDbHelper.getInstance(app).getReadableDatabase(),
                "SELECT COUNT(*) FROM Activities WHERE opened='1'", null));
        assertPage(s, 29, false);
        s.playButton.performClick();
        // The action_num extra is the zero-based page index, 29 for the last page.
        assertEquals(29, shadowOf(s).getNextStartedActivity().getIntExtra("action_num", -1));
    }
}
