/*
 * Robolectric tests of the more-apps list. The list is always reached through the hub's button, so
 * the intent it is built from is the hub's own. Rows are checked by index against three parallel
 * resource arrays of icons, titles and texts. Taps are raw down/up events sent to the
 * RecyclerView, so the screen's own touch handling decides which row, if any, was hit and then
 * opens that row's link from a fourth array.
 */
package com.lorroren.santatracker;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMoreAppsTest {

    /**
     * Fails early if the hub's button starts anything other than ActivityMoreApps.
     */
    private ActivityMoreApps fromHub() {
        ActivityMain hub = Robolectric.buildActivity(ActivityMain.class).setup().get();
        hub.findViewById(R.id.main_more_apps_btn).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivityMoreApps.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMoreApps.class, next).setup().get();
    }

    /**
     * Down at time 0 and up at 50 ms at the same point makes one short tap at x = 50; y picks the
     * row.
     */
    private void tap(RecyclerView rv, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0);
        rv.dispatchTouchEvent(down);
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** Each row shows its icon, title and text from the arrays. */
    @Test
    public void listsEveryRow() {
        ActivityMoreApps a = fromHub();
        Resources res = a.getResources();
        TypedArray icons = res.obtainTypedArray(R.array.more_apps_icon);
        String[] titles = res.getStringArray(R.array.more_apps_title_array);
        String[] texts = res.getStringArray(R.array.more_apps_text_array);
        RecyclerView rv = a.findViewById(R.id.more_apps_recyclerview);
        // The list is expected to show exactly two rows, and both are checked below.
        assertEquals(2, rv.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = rv.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.list_more_apps_title)).getText().toString());
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.list_more_apps_text)).getText().toString());
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.list_more_apps_icon)).getDrawable();
            // sameAs compares pixels, so the row's icon must match the resource decoded with no
            // scaling or tint.
            assertTrue(icon.getBitmap().sameAs(BitmapFactory.decodeResource(res, icons.getResourceId(i, 0))));
        }
    }

    /** A tap below the rows opens nothing; a tap on the second row opens its link. */
    @Test
    public void tapOpensTheRowsLink() {
        ActivityMoreApps a = fromHub();
        RecyclerView rv = a.findViewById(R.id.more_apps_recyclerview);
        // A point 2 px above the recycler's bottom edge is expected to lie below the last row, so
        // no row is hit.
        tap(rv, rv.getHeight() - 2);
        assertNull(shadowOf(a).getNextStartedActivity());
        View row = rv.getChildAt(1);
        // The vertical centre of the second row; for example, top 200 and bottom 400 give y = 300.
        tap(rv, (row.getTop() + row.getBottom()) / 2f);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getResources().getStringArray(R.array.more_apps_link)[1], view.getDataString());
        // Only one activity may start for that tap.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The close button finishes the screen. */
    @Test
    public void closeFinishes() {
        ActivityMoreApps a = fromHub();
        a.findViewById(R.id.more_apps_close_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
